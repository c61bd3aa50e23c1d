package com.brabenor.reading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * ensureActive in the callback lets cancelling the scope stop the search. An entry with no source
 * digest counts as still indexing only while its blocks are empty.
 */
internal suspend fun CoroutineScope.exploreSearchFull(
    entries: List<Entry>,
    terms: String,
    language: String,
    index: Map<String, SearchBody>,
): ReaderSearchSnapshot = ReaderSearchSnapshot(
    matches = searchReader(entries, terms, language, index, "all", true) { ensureActive() },
    complete = true,
    // Still indexing while any non-book entry is in another locale or lacks an up-to-date indexed body.
    incompleteIndex = entries.any { entry ->
        entry.section != "books" &&
            (
                entry.locale != language ||
                    entry.source?.sha256?.let { digest -> index[entry.id]?.revision != digest }
                    ?: entry.blocks.isEmpty()
                )
    },
)
