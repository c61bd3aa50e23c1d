package com.brabenor.reading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * ensureActive in the callback lets cancelling the scope stop the search. An entry with no source
 * digest counts as still indexing only while its blocks are empty.
 */
private suspend fun CoroutineScope.exploreSearchFull(
    entries: List<Entry>,
    terms: String,
    language: String,
    index: Map<String, SearchBody>,
): ReaderSearchSnapshot = ReaderSearchSnapshot(
    results = searchReader(entries, terms, language, index, "all", true) { ensureActive() },
    bodyComplete = true,
    // Still indexing while any non-book entry is in another locale or lacks an up-to-date indexed body.
    indexing = entries.any { entry ->
        entry.section != "books" &&
            (
                entry.locale != language ||
                    entry.source?.sha256?.let { digest -> index[entry.id]?.revision != digest }
                    ?: entry.blocks.isEmpty()
                )
    },
)
