/*
 * Renders the research catalog screen as one lazily scrolled column, choosing layout density from
 * the width that BoxWithConstraints reports and the font scale. The constructor captures all
 * screen data and callbacks. invoke takes the BoxWithConstraintsScope so that it can read
 * maxWidth. Items always come in the same order: masthead, section tabs, optional group facets,
 * optional lead entry, then either the index header with its entries or an empty-state item when
 * there is neither a lead nor an index. Group selection is handed down as a MutableState, while
 * section changes, bookmarks and opening an entry go out through the lambdas.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * figureCovers and mastheadVisible are passed on as State objects rather than plain values, so
 * this class never reads them itself and leaves that to the items that receive them.
 */
internal class ResearchScreenBoxContent(
    private val fontScale: Float,
    private val compact: Boolean,
    private val chrome: Modifier,
    private val state: LazyListState,
    private val dockInset: Float,
    private val language: String,
    private val mastheadVisible: State<Boolean>,
    private val selectedId: String?,
    private val colors: ResearchColors,
    private val section: String,
    private val openSection: (String) -> Unit,
    private val groups: List<String>,
    private val group: String?,
    private val selectedGroup: MutableState<String?>,
    private val lead: Entry?,
    private val portable: PortableOffline,
    private val figureCovers: State<ResearchFigureCovers?>,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val onOpen: (Entry) -> Unit,
    private val index: List<Entry>,
    private val indexTitle: ResearchText,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // The two flags are independent and can both be true. For example, with compact false,
        // fontScale 1.1 and maxWidth 310dp, narrow is true because 310 < 312 and wide is true
        // because 310 ≥ 304. At 300dp narrow stays true and wide turns false.
        val maxWidth = scope.maxWidth
        // Large text or a narrow screen switches entries to the tighter layout.
        val narrow = fontScale >= 1.3f || maxWidth < 312.dp
        // The roomier masthead only fits regular-sized text on wide enough screens.
        val wide = !compact && fontScale <= 1.15f && maxWidth >= 304.dp
        // The content is capped at 640dp wide. chrome is applied after the size modifiers. The
        // test tag lets UI tests find the scrolling list.
        val modifier = Modifier
            .widthIn(max = 640.dp)
            .fillMaxSize()
            .then(chrome)
            .testTag("catalog-content-scroll")
        val horizontalPadding = if (compact) 14.dp else 22.dp
        // The bottom padding adds 95dp to dockInset, so an inset of 24 gives 119dp. This lets the
        // last item scroll clear of whatever sits at the bottom of the screen.
        val paddingValues = PaddingValues(horizontalPadding, 9.dp, horizontalPadding, (95 + dockInset).dp)
        LazyColumn(
            modifier = modifier,
            state = state,
            contentPadding = paddingValues,
        ) {
            // Fixed string keys keep the masthead, tabs, filter, index header and empty state
            // stable across recompositions, so the scroll position survives when items are added
            // or removed.
            item(key = "research-masthead") {
                ResearchMastheadItem(
                    language,
                    compact,
                    wide,
                    selectedId,
                    colors,
                    mastheadVisible,
                )
            }
            item(key = "research-tabs") {
                ResearchTabsItem(
                    language,
                    section,
                    colors,
                    compact,
                    openSection,
                )
            }
            // The facet row appears only when there is at least one group to choose from.
            if (groups.isNotEmpty()) {
                item(key = "research-filter") {
                    ResearchFacetsItem(
                        section,
                        language,
                        groups,
                        group,
                        colors,
                        compact,
                        selectedGroup,
                    )
                }
            }
            if (lead != null) {
                // The lead uses its entry id as its key, just as the index rows below do.
                // LazyColumn requires unique keys, so the lead's id must not also appear in index.
                item(key = lead.id) {
                    ResearchFeaturedItem(
                        language,
                        colors,
                        lead,
                        portable,
                        narrow,
                        bookmarkedIds,
                        onToggleBookmark,
                        onOpen,
                        figureCovers,
                    ).invoke(this)
                }
            }
            if (index.isNotEmpty()) {
                item(key = "research-index") {
                    ResearchIndexHeaderItem(
                        indexTitle,
                        language,
                        index,
                        colors,
                        lead,
                        compact,
                    ).invoke(this)
                }
                // Each row receives its position in index as well as the entry itself.
                itemsIndexed(
                    index,
                    key = { _, entry -> entry.id },
                ) { position, entry ->
                    ResearchIndexedItem(
                        index,
                        language,
                        colors,
                        portable,
                        compact,
                        selectedId,
                        narrow,
                        bookmarkedIds,
                        onToggleBookmark,
                        onOpen,
                        index,
                        figureCovers,
                    ).invoke(this, position)
                }
            } else if (lead == null) {
                // The empty state appears only when both index and lead are missing. A lead with
                // an empty index shows just the featured item, with no index header and no empty
                // message.
                item(key = "research-no-content") {
                    ResearchEmptyItem(
                        language,
                        section,
                        colors,
                        compact,
                    ).invoke(this)
                }
            }
        }
    }
}
