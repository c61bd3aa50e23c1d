/*
 * Builds the catalog screen as one lazy column from values captured at construction. Invoking the
 * instance with a BoxWithConstraintsScope emits a masthead and a mode rail, then a facet rail
 * unless the release view is on, then an optional featured entry. After that it emits either an
 * index header with one row per entry, or an empty-state item when there is neither an index nor a
 * lead. The showsReleases and filter holders are shared with the rail items, so changes made there
 * recompose this list.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Plain inputs are fixed per instance. Only the State holders are read during composition, so
 * those are the only inputs that can change without a new instance.
 */
internal class AiScreenContent(
    private val compact: Boolean,
    private val chrome: Modifier,
    private val state: LazyListState,
    private val dockInset: Dp,
    private val padding: Dp,
    private val language: String,
    private val mastheadVisible: State<Boolean>,
    private val selectedId: String?,
    private val colors: AiColors,
    private val showsReleases: MutableState<Boolean>,
    private val onTabBar: (Boolean) -> Unit,
    private val groups: Map<String, String>,
    private val activeGroup: String,
    private val filter: MutableState<String>,
    private val lead: Entry?,
    private val portable: PortableOffline,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val onOpen: (Entry) -> Unit,
    private val index: List<Entry>,
    private val months: Set<String>,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // The emblem shows only in a non-compact, wide enough layout at
        // near-default font scale; large text starts at 130%.
        val density = LocalDensity.current
        // The flag is not used for layout here. It is only forwarded to the featured item and to
        // each entry row.
        val accessibilityFont = density.fontScale >= 1.3f
        // Example: a non-compact layout with maxWidth 320dp at font scale 1.0 shows the emblem. At
        // 1.2 the emblem hides, but accessibilityFont stays false until 1.3.
        val showEmblem = !compact && density.fontScale <= 1.15f && scope.maxWidth >= 304.dp
        // The bottom padding adds dockInset to 95dp so the last row can scroll clear of the dock.
        // For example, an inset of 24dp gives 119dp.
        LazyColumn(
            state = state,
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxSize()
                .then(chrome)
                .testTag("catalog-content-scroll"),
            contentPadding = PaddingValues(padding, 9.dp, padding, 95.dp + dockInset)
        ) {
            // keyed rows keep structural state addressable/diffable
            item(key = "ai-masthead") {
                AiMastheadItem(language, compact, showEmblem, selectedId, colors, mastheadVisible)(this)
            }
            item(key = "ai-mode") {
                AiModeRailItem(language, colors, compact, showsReleases, state, onTabBar)(this)
            }

            // In the release view the facet rail is dropped, so the group filter cannot be changed
            // from this screen there.
            if (showsReleases.value.not()) {
                item(key = "ai-facets") {
                    AiFacetRailItem(language, groups, activeGroup, colors, filter)(this)
                }
            }

            lead?.let { entry ->
                item(key = entry.id) {
                    AiFeaturedItem(
                        language,
                        colors,
                        entry,
                        portable,
                        compact,
                        selectedId,
                        accessibilityFont,
                        bookmarkedIds,
                        onToggleBookmark,
                        onOpen,
                    )(this)
                }
            }

            if (index.isNotEmpty()) {
                item(key = "ai-index") {
                    AiIndexItem(language, groups, activeGroup, index, colors, showsReleases)(this)
                }

                itemsIndexed(
                    items = index,
                    key = { _, entry -> entry.id },
                    contentType = { _, _ -> null }) { i, entry ->
                    val month = entry.date.take(7)
                    // A month heading goes above a row only when all of these hold: the release
                    // view is on, more than one month is known, the row's month is in months, and
                    // the row starts a new month. Example: with two known months and rows in
                    // months A, A, B, headings appear before rows 0 and 2. The heading sits inside
                    // the row's item, so it scrolls with that row.
                    if (showsReleases.value && months.size > 1 && month in months && (i == 0 || index[i - 1].date.take(7) != month)) {
                        Text(
                            month,
                            color = colors.action,
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .semantics { heading() },
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 2.sp,
                            style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum")
                        )
                    }

                    // The selection highlight is passed only in compact layout. The open callback
                    // is remembered per onOpen and entry pair, so the row keeps the same lambda
                    // across recompositions.
                    AiEntryRow(
                        entry,
                        language,
                        colors,
                        portable,
                        false,
                        compact,
                        compact && entry.id == selectedId,
                        accessibilityFont,
                        entry.id in bookmarkedIds,
                        onToggleBookmark,
                        remember(onOpen, entry) { { onOpen(entry) } },
                    )
                    // Dividers go only between rows, never after the last one.
                    if (i < index.lastIndex) {
                        HorizontalDivider(color = colors.line)
                    }
                }
            } else if (lead == null) {
                item(key = "ai-empty") {
                    AiEmptyItem(language, colors)(this)
                }
            }
        }
    }
}
