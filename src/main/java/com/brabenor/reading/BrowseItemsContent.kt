/*
 * Renders the row at a list index as a LibraryEntry, deriving selected and bookmarked flags from
 * the held ids; compact mode hides the row's actions.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class BrowseItemsContent(
    private val items: List<Any?>,
    private val language: String,
    private val selectedId: String?,
    private val compact: Boolean,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val onOpen: (Entry) -> Unit
) {
    @Composable
    @JvmName("invoke")
    fun LazyItemScope.Content(index: Int) {
        // Every item reached here must be an Entry, or the cast throws.
        val entry = items[index] as Entry
        LibraryEntry(
            entry,
            language,
            entry.id == selectedId,
            showActions = !compact,
            bookmarked = entry.id in bookmarkedIds,
            onToggleBookmark = onToggleBookmark,
            onClick = remember(onOpen, entry) { BrowseEntryOpenAction(onOpen, entry) }
        )
    }
}
