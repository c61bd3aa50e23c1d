/*
 * Draws one search result in a lazy list. The entry at index in items goes to ExploreResultRow,
 * marked bookmarked when its id is in bookmarkedIds. A divider follows unless the row is the last
 * visible one.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager

internal class SearchResultItem(
    private val items: List<Entry>,
    private val language: String,
    private val colors: ExploreColors,
    private val portable: PortableOffline,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val focus: FocusManager,
    private val onOpen: (Entry) -> Unit,
    private val visible: List<Entry>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        val bookmarked = entry.id in bookmarkedIds
        // Kept across recompositions until focus, onOpen or entry changes; it clears focus before
        // it calls onOpen.
        val onOpenEntry = remember(focus, onOpen, entry) {
            {
                focus.clearFocus()
                onOpen(entry)
            }
        }
        Column {
            ExploreResultRow(
                entry = entry,
                language = language,
                colors = colors,
                portable = portable,
                bookmarked = bookmarked,
                onToggleBookmark = onToggleBookmark,
                onOpen = onOpenEntry,
            )
            // No divider after the last visible row.
            if (index < visible.lastIndex) {
                // The index is checked against visible, not items: with three visible entries,
                // rows 0 and 1 get a divider and row 2 does not.
                HorizontalDivider(color = colors.line)
            }
        }
    }
}
