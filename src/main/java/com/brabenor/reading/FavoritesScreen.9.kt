package com.brabenor.reading

import androidx.compose.foundation.background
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

@Composable
private fun SavedListEntry(
    entry: Entry,
    layout: SavedPresentationLayout,
    language: String,
    offline: PortableOffline,
    recent: Boolean,
    selected: Boolean,
    onOpen: (Entry) -> Unit,
    onRemove: (Entry) -> Unit,
    onRemoveHistory: ((Entry) -> Unit)?,
    subtitle: String?,
    modifier: Modifier,
) {
    val palette = savedPalette()
    val accent = if (recent) palette.recent else palette.favorite
    // Font scale of 1.45 or more counts as large text. Saved entries then drop their line limits
    // on cells and summary, while recent entries keep 2 and 3 lines.
    val largeText = LocalDensity.current.fontScale >= 1.45f
    val prefix = if (recent) "recent" else "saved"
    val cells = buildAnnotatedString {
        withStyle(SpanStyle(color = accent)) { append(sectionName(entry.section, language)) }
        // Saved entries show their date (or version); recent entries show the given subtitle.
        val meta = if (recent) subtitle else entry.date.take(10).ifBlank { entry.version }
        // The meta text is only appended when non-blank, so an entry with blank date and version
        // shows no separator.
        if (!meta.isNullOrBlank()) withStyle(SpanStyle(color = if (recent) accent else palette.prompt)) {
            append(" · "); append(meta)
        }
    }
    val cellsView: @Composable () -> Unit = {
        Text(cells, fontFamily = FontFamily.Monospace, fontSize = 12.sp, lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis, maxLines = if (largeText && !recent) Int.MAX_VALUE else 2)
    }
    val titleView: @Composable () -> Unit = {
        SavedListEntryTitle(entry, palette, recent, layout, largeText)
    }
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
    WithEntryActions(
        entry = entry,
        language = language,
        selected = selected,
        onRemove = onRemove,
        onOpen = remember(onOpen, entry) { { onOpen(entry) } },
        removeHistory = historyAction,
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
            cellsView = cellsView,
            largeText = largeText,
            offline = offline,
            longPress = longPress,
        )
    }
}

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
