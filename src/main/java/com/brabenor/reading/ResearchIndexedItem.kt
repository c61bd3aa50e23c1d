/*
 * Renders one row of the research index at a given position. It looks the entry up in items, draws
 * it with ResearchRow and, unless the position is the last one in indexEntries, adds a divider
 * below. A row is shown as selected only in compact layout.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ResearchIndexedItem(
    private val items: List<Entry>,
    private val language: String,
    private val colors: ResearchColors,
    private val portable: PortableOffline,
    private val compact: Boolean,
    private val selectedId: String?,
    private val stackArtwork: Boolean,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val onOpen: (Entry) -> Unit,
    private val indexEntries: List<Entry>,
    private val figureCovers: State<ResearchFigureCovers?>
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // `index` is the position within `items`.
        val entry: Entry = items[index]
        // The row is never featured; it is marked selected only when compact is true and its id
        // equals selectedId, so with compact off no row is highlighted.
        ResearchRow(
            entry,
            language,
            colors,
            portable,
            figureCovers.value,
            false,
            compact,
            compact && entry.id == selectedId,
            stackArtwork,
            entry.id in bookmarkedIds,
            onToggleBookmark,
            {
                onOpen(entry)
            }
        )
        // With three entries in indexEntries, rows 0 and 1 get a divider and row 2 does not.
        if (index < indexEntries.lastIndex) {
            HorizontalDivider(
                color = colors.line
            )
        }
    }
}
