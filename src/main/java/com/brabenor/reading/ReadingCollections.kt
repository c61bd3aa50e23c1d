/*
 * Stores per-entry dates in SharedPreferences as newline-separated "id, tab, date" records. It
 * also provides helpers that move an id to the front of a recent list, narrow or merge date maps,
 * and sort bookmarks by those dates.
 */
package com.brabenor.reading

import android.content.SharedPreferences

internal fun SharedPreferences.readRecordedDates(key: String): Map<String, Long> =
    getString(key, "").orEmpty()
        .lineSequence()
        .mapNotNull { record ->
            val separator = record.lastIndexOf('\t')
            // A record with no tab (-1) or an empty id (0) is skipped, so the empty default string
            // yields an empty map.
            if (separator <= 0) return@mapNotNull null
            val date = record.substring(separator + 1).toLongOrNull()?.takeIf { it > 0L }
                ?: return@mapNotNull null
            record.substring(0, separator) to date
        }
        .toMap()

internal fun SharedPreferences.Editor.putRecordedDates(
    key: String,
    dates: Map<String, Long>
): SharedPreferences.Editor =
    putString(key, dates.entries.joinToString("\n") { "${it.key}\t${it.value}" })

/**
 * Moves id to the front, drops its other copies, then truncates: ["b","a","c"] with "a" and limit
 * 2 gives ["a","b"].
 */
internal fun List<String>.withMostRecent(id: String, limit: Int = Int.MAX_VALUE): List<String> =
    (listOf(id) + filter { it != id }).take(limit)

internal fun Map<String, Long>.forEntries(ids: Collection<String>): Map<String, Long> {
    val selected = ids.toSet()
    return entries.filter { it.key in selected }.associate { it.toPair() }
}

internal fun readingCollectionDates(
    dates: Map<String, Long>,
    canonicalId: (String) -> String
): Map<String, Long> = dates.entries.fold(mutableMapOf()) { merged, (id, date) ->
    val canonical = canonicalId(id)
    // When several ids share one canonical id, the latest date wins.
    merged[canonical] = maxOf(merged[canonical] ?: 0L, date)
    merged
}

/**
 * Sorts by recorded date, then entry date (newest first for both), then title, then id.
 */
internal fun orderedBookmarks(entries: List<Entry>, dates: Map<String, Long>): List<Entry> =
    entries.sortedWith(
        compareByDescending<Entry> { dates[it.id] ?: 0L }
            .thenByDescending { it.date }
            .thenBy { it.title }
            .thenBy { it.id }
    )
