/*
 * Holds one region's optional code, optional map point and representative flag.
 */
package com.brabenor.reading

import androidx.compose.ui.geometry.Offset

internal data class MapFeature(val code: String?, val point: Offset?, val representative: Boolean)
