/*
 * Builds the scrollable updates list inside a width-constrained box: a masthead, an optional facet
 * filter rail, an optional featured entry, then either the recent entries under year headings or
 * an empty-state item. The class takes all its inputs at construction and exposes a composable
 * invoke on BoxWithConstraintsScope, so it must run inside a BoxWithConstraints, which supplies
 * maxWidth. Each section is a keyed lazy item, and most section builders are constructed and then
 * invoked with the current LazyItemScope.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * mastheadVisible and selected are passed as state holders rather than plain values, so the
 * masthead and facet rail receive the live objects.
 */
internal class UpdatesScreenBoxContent(
    private val compact: Boolean,
    private val fontScale: Float,
    private val chrome: Modifier,
    private val state: LazyListState,
    private val dockInset: Dp,
    private val language: String,
    private val colors: UpdatesColors,
    private val mastheadVisible: State<Boolean>,
    private val selectedId: String?,
    private val facets: List<UpdatesFacet>,
    private val active: UpdatesFacet?,
    private val selected: MutableState<String?>,
    private val featured: Entry?,
    private val layoutGap: Dp,
    private val portable: PortableOffline,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val onOpen: (Entry) -> Unit,
    private val recent: List<Entry>,
    private val years: Map<String, String>,
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // The wide layout needs a non-compact mode, a font scale of at most 1.15 and at least
        // 304dp of width; for example, non-compact at scale 1.1 and 360dp gives true, while scale
        // 1.2 gives false whatever the width.
        val wide = !compact && fontScale <= 1.15f && maxWidth >= 304.dp
        // Bottom padding keeps the last items clear of the dock inset.
        val bottomPadding = 95.dp + dockInset
        // widthIn comes before fillMaxSize, so filling is bounded to 640dp; horizontal content
        // padding is 14dp in compact mode and 22dp otherwise.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxSize()
                .then(chrome)
                .testTag("catalog-content-scroll"),
            state = state,
            contentPadding = PaddingValues(
                start = if (compact) 14.dp else 22.dp,
                top = 9.dp,
                end = if (compact) 14.dp else 22.dp,
                bottom = bottomPadding,
            ),
        ) {
            item(key = "updates-masthead") {
                UpdatesMastheadItem(
                    language = language,
                    colors = colors,
                    compact = compact,
                    showTrace = wide,
                    selectedId = selectedId,
                    mastheadVisibleState = mastheadVisible,
                )(this)
            }
            // The filter rail is omitted entirely when there are no facets.
            if (facets.isNotEmpty()) {
                item(key = "updates-filter") {
                    UpdatesFacetRailItem(facets, active, language, colors, compact, selected)(this)
                }
            }
            // The featured item is keyed by its entry id, the same key space as the recent rows,
            // so its id must not also appear in recent because LazyColumn keys must be unique.
            featured?.let { entry ->
                item(key = entry.id) {
                    UpdatesFeaturedItem(
                        layoutGap.value,
                        language,
                        colors,
                        entry,
                        portable,
                        bookmarkedIds,
                        onToggleBookmark,
                        onOpen,
                    )(this)
                }
            }
            if (recent.isNotEmpty()) {
                item(key = "updates-index") {
                    UpdatesRecentHeaderItem(active, language, recent, colors, layoutGap.value)(this)
                }
                // A year heading is drawn above a row only when years has a value for that entry's
                // id.
                itemsIndexed(recent, key = { _, entry -> entry.id }) { index, entry ->
                    years[entry.id]?.let { year ->
                        Text(
                            text = year,
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .semantics(properties = UpdatesHeadingSemantics)
                                .testTag("updates-year-$year"),
                            color = colors.action,
                            style = TextStyle(fontFeatureSettings = "tnum"),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 2.sp,
                        )
                    }
                    // Selection is highlighted only in compact mode. The open callback is
                    // remembered per entry and onOpen, so the lambda stays the same across
                    // recompositions until one of them changes.
                    UpdatesArticle(
                        entry = entry,
                        language = language,
                        colors = colors,
                        portable = portable,
                        false,
                        compact = compact,
                        isSelected = compact && entry.id == selectedId,
                        bookmarked = entry.id in bookmarkedIds,
                        onToggleBookmark = onToggleBookmark,
                        onOpen = remember(entry, onOpen) { { onOpen(entry) } },
                    )
                    // Dividers go between rows only; with three entries, dividers follow indices 0
                    // and 1 but not 2.
                    if (index < recent.lastIndex) {
                        HorizontalDivider(color = colors.line)
                    }
                }
            } else if (featured == null) {
                // The empty state shows only when there are neither recent entries nor a featured
                // entry.
                item(key = "updates-empty") {
                    UpdatesEmptyItem(language, colors, layoutGap.value)(this)
                }
            }
        }
    }
}
