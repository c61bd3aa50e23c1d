/*
 * Loads the per-language search body map by delegating to readSearchIndex.
 */
package com.brabenor.reading

import android.content.Context

internal suspend fun Context.exploreSearchIndex(language: String): Map<String, SearchBody> =
    readSearchIndex(this, language)
