/*
 * Runs searchReader with an empty index map, checking cancellation via ensureActive in its
 * callback.
 */
package com.brabenor.reading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.exploreSearchMetadata(
    entries: List<Entry>,
    terms: String,
    language: String,
): List<Entry> = searchReader(entries, terms, language, emptyMap(), "all", false) { ensureActive() }
