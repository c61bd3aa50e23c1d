/*
 * Turns saved or recent entries into LazyColumn rows. savedListRows emits one item per entry, or
 * one item per pair of entries in an unstacked Grid, and each cell goes through the first
 * SavedListEntry overload. That overload works out the colours, the large-text flag and the meta
 * line, and wraps the title, meta and summary in composable slots. It then hands them, together
 * with the long-press modifier it receives from WithEntryActions, to the second overload. The
 * second overload places those slots according to the layout.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both overloads share a name but take different parameter lists. This one does the per-entry
 * preparation and never lays anything out itself.
 */
@Composable
private fun SavedListEntry(
    entry: Entry,
    layout: SavedPresentationLayout,
    language: String,
    offline: PortableOffline,
    recent: Boolean,
    bookmarked: Boolean,
    onOpen: (Entry) -> Unit,
    onToggleBookmark: (Entry) -> Unit,
    onRemoveHistory: ((Entry) -> Unit)?,
    subtitle: String?,
    modifier: Modifier,
) {
    val palette = savedPalette()
    // The accent colours the section name, the recent meta text and the Compact icon tint.
    val accent = if (recent) palette.recent else palette.favorite
    // Font scale of 1.45 or more counts as large text. Saved entries then drop their line limits
    // on the meta line and summary, while recent entries keep 2 and 3 lines.
    val largeText = LocalDensity.current.fontScale >= 1.45f
    // Used in the test tag built by the second overload, so a recent entry and a saved entry with
    // the same id get different tags.
    val prefix = if (recent) "recent" else "saved"
    val metaLine = buildAnnotatedString {
        // The section name always leads the meta line in the accent colour. take(10) keeps at most
        // the first ten characters of the date.
        withStyle(SpanStyle(color = accent)) { append(sectionName(entry.section, language)) }
        // Saved entries show their date (or version); recent entries show the given subtitle.
        val meta = if (recent) subtitle else entry.date.take(10).ifBlank { entry.version }
        // The meta text is only appended when non-blank, so an entry with blank date and version
        // shows no separator.
        if (!meta.isNullOrBlank()) withStyle(SpanStyle(color = if (recent) accent else palette.prompt)) {
            // With section "A" and meta "B" the line reads "A · B".
            append(" · "); append(meta)
        }
    }
    // These are lambdas instead of direct calls so the second overload can place meta, title and
    // summary in a different order and container for each layout.
    val metaView: @Composable () -> Unit = {
        Text(metaLine, fontFamily = FontFamily.Monospace, fontSize = 12.sp, lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis, maxLines = if (largeText && !recent) Int.MAX_VALUE else 2)
    }
    val titleView: @Composable () -> Unit = {
        SavedListEntryTitle(entry, palette, recent, layout, largeText)
    }
    // A blank summary emits nothing. The Summary and Illustrated columns then hold only meta and
    // title.
    val summaryView: @Composable () -> Unit = {
        if (entry.summary.isNotBlank()) Text(entry.summary,
            color = if (recent) palette.muted else palette.prompt, fontSize = 14.sp,
            fontFamily = if (recent) FontFamily.Serif else FontFamily.Default, lineHeight = if (recent) 19.sp else 21.sp,
            overflow = TextOverflow.Ellipsis, maxLines = if (largeText && !recent) Int.MAX_VALUE else 3)
    }
    // Null when onRemoveHistory is null, so no history-removal action is offered. The remembered
    // lambda is keyed on the callback and entry, so it stays the same across recompositions until
    // either changes.
    val historyAction = onRemoveHistory?.let { remove ->
        SavedCopy.RemoveHistory.inLanguage(language) to remember(remove, entry) { { remove(entry) } }
    }
    // onClick is remembered on onOpen and entry, so the same instance is passed across
    // recompositions. The trailing lambda receives longPress, a Modifier that the row applies.
    WithEntryActions(
        entry = entry,
        language = language,
        bookmarked = bookmarked,
        onToggleBookmark = onToggleBookmark,
        onClick = remember(onOpen, entry) { { onOpen(entry) } },
        extraAction = historyAction,
    ) { longPress ->
        SavedListEntry(
            historyAction = historyAction,
            modifier = modifier,
            prefix = prefix,
            entry = entry,
            layout = layout,
            recent = recent,
            accent = accent,
            palette = palette,
            titleView = titleView,
            summaryView = summaryView,
            metaView = metaView,
            largeText = largeText,
            offline = offline,
            longPress = longPress,
        )
    }
}

/**
 * The size is an Int and is read as dp.
 */
@Composable
private fun SavedSourceIcon(entry: Entry, tint: Color, palette: SavedPalette, size: Int) {
    // Corner radius and glyph scale with size; for size 40 that gives 8dp corners and a 17.2dp
    // glyph.
    Box(Modifier.size(size.dp).background(palette.icon, RoundedCornerShape((size * 0.2f).dp)), contentAlignment = Alignment.Center) {
        // Sections without a glyph in categoryGlyphs fall back to the Paper glyph.
        Icon((categoryGlyphs[entry.section] ?: ReaderGlyph.Paper).icon, null,
            Modifier.size((size * 0.43f).dp), tint = tint)
    }
}

// The rows of a saved or recent list in the chosen layout; Grid pairs entries unless stacked.
internal fun LazyListScope.savedListRows(
    entries: List<Entry>,
    layout: SavedPresentationLayout,
    stacked: Boolean,
    language: String,
    portable: PortableOffline,
    recent: Boolean,
    savedIds: Set<String>,
    onOpen: (Entry) -> Unit,
    onToggleBookmark: (Entry) -> Unit,
    onRemoveHistory: ((Entry) -> Unit)? = null,
    subtitle: (Entry) -> String? = SavedListRowsMapper,
) {
    // The prefix keeps item keys apart when saved and recent rows share one LazyColumn.
    val prefix = if (recent) "recent" else "saved"
    if (layout == SavedPresentationLayout.Grid && !stacked) {
        // With five entries, chunked(2) gives [1,2], [3,4], [5]. Each pair is keyed by its first
        // entry's id. Ids must be unique because LazyColumn rejects duplicate keys.
        items(entries.chunked(2), key = { "$prefix-pair-${it.first().id}" }) { pair ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // With weight(1f) on each cell, the two cells split the row evenly after the 12dp
                // gap. Membership in savedIds sets the bookmarked state.
                pair.forEach { SavedListEntry(it, layout, language, portable, recent, it.id in savedIds, onOpen, onToggleBookmark, onRemoveHistory, subtitle(it), Modifier.weight(1f)) }
                // A lone last entry keeps half the width instead of stretching across the row.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    } else {
        // Used for every non-Grid layout, and for Grid when stacked. Each entry is its own item.
        items(entries, key = { "$prefix-${it.id}" }) {
            SavedListEntry(it, layout, language, portable, recent, it.id in savedIds, onOpen, onToggleBookmark, onRemoveHistory, subtitle(it), Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun SavedListEntryTitle(entry: Entry, palette: SavedPalette, recent: Boolean, layout: SavedPresentationLayout, largeText: Boolean) {
    // Compact uses 16sp on 21sp lines, and every other layout uses 18sp on 24sp. Large text lifts
    // the three-line limit for recent entries too, unlike the meta line and summary.
    Text(entry.title, color = palette.ink, fontSize = if (layout == SavedPresentationLayout.Compact) 16.sp else 18.sp,
        fontWeight = FontWeight.SemiBold, lineHeight = if (layout == SavedPresentationLayout.Compact) 21.sp else 24.sp,
        fontFamily = if (recent) FontFamily.Serif else FontFamily.Default,
        overflow = TextOverflow.Ellipsis, maxLines = if (largeText) Int.MAX_VALUE else 3)
}

// One row (or grid cell) drawn from the pieces built by the overload above.
@Composable
private fun SavedListEntry(
    historyAction: Pair<String, () -> Unit>?,
    modifier: Modifier,
    prefix: String,
    entry: Entry,
    layout: SavedPresentationLayout,
    recent: Boolean,
    accent: Color,
    palette: SavedPalette,
    titleView: @Composable () -> Unit,
    summaryView: @Composable () -> Unit,
    metaView: @Composable () -> Unit,
    largeText: Boolean,
    offline: PortableOffline,
    longPress: Modifier,
) {
    // Padding comes last, so the 12dp vertical space lies inside the long-press and semantics
    // area.
    val rowModifier = modifier.then(longPress).semantics {
        // Removing from history is also offered as an accessibility action.
        historyAction?.let { (label, action) -> customActions = listOf(CustomAccessibilityAction(label) { action(); true }) }
    }.testTag("$prefix-entry-${entry.id}").padding(vertical = 12.dp)
    // The outer Column stacks the laid-out row above the optional divider.
    Column(modifier) {
        when (layout) {
            SavedPresentationLayout.Grid -> Column(rowModifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // An aspect ratio of 0.8 makes the height equal to width / 0.8. A cell 160dp wide
                // gets artwork 200dp tall.
                SavedArtwork(entry, offline, Modifier.fillMaxWidth().aspectRatio(0.8f), report = false)
                metaView(); titleView()
            }
            // The text column takes the width the artwork leaves. The artwork is 72x90dp, or
            // 56x70dp with large text, so both sizes keep the 0.8 ratio.
            SavedPresentationLayout.Illustrated -> Row(rowModifier, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) { metaView(); titleView(); summaryView() }
                SavedArtwork(entry, offline, Modifier.size(if (largeText) 56.dp else 72.dp, if (largeText) 70.dp else 90.dp), report = false)
            }
            SavedPresentationLayout.Summary -> Column(rowModifier, verticalArrangement = Arrangement.spacedBy(6.dp)) { metaView(); titleView(); summaryView() }
            // CenterVertically keeps the 40dp icon centred beside meta and title of any height.
            SavedPresentationLayout.Compact -> Row(rowModifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                SavedSourceIcon(entry, accent, palette, 40)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) { metaView(); titleView() }
            }
        }
        // Grid cells get no divider because the 12dp row spacing already separates them.
        if (layout != SavedPresentationLayout.Grid) HorizontalDivider(color = palette.line)
    }
}
