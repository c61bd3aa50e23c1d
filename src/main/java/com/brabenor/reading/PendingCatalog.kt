/*
 * Runs this catalog's refresh for the language, turning any Throwable into null.
 */
package com.brabenor.reading

import android.content.Context

fun Catalog.pendingCatalog(context: Context, selectedLanguage: String) =
    try {
        refresh(context, selectedLanguage)
    } catch (error: Throwable) {
        null
    }
