/*
 * Exposes map geography loading by delegating to MapGeography.load with the given context.
 */
package com.brabenor.reading

import android.content.Context

internal fun loadGeography(context: Context) = MapGeography.load(context)
