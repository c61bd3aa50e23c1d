/*
 * Renders one catalog entry as a list row, in either a compact selectable layout or a full layout
 * where artwork placement depends on the entry's section. WithEntryActions supplies a modifier
 * carrying the entry's open and bookmark actions, and each layout attaches it to its outer
 * container. The compact path returns early. The full path first resolves an artwork URL,
 * preferring the entry's own cover and otherwise a figure produced in the background from
 * figureCovers. It then places artwork and copy either side by side or stacked.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ResearchRow(
    entry: Entry,
    language: String,
    colors: ResearchColors,
    portable: PortableOffline,
    figureCovers: ResearchFigureCovers?,
    featured: Boolean,
    compact: Boolean,
    selected: Boolean,
    stackArtwork: Boolean,
    bookmarked: Boolean,
    onToggleBookmark: (Entry) -> Unit,
    onOpen: () -> Unit,
) {
    val density = LocalDensity.current
    // The boundary is inclusive: a fontScale of 1.3 counts as large text and 1.29 does not. Large
    // text removes the three-line title limit and requests expanded metadata.
    val rowLargeText = density.fontScale >= 1.3f
    WithEntryActions(entry, language, bookmarked, onToggleBookmark, onOpen) { entryActionModifier ->
        val rowModifier = Modifier
            .fillMaxWidth()
            .testTag("catalog-item-${entry.id}")
        // Compact rows keep a 48dp minimum touch height and report selection through semantics, so
        // assistive services hear the same state that the selection background shows.
        if (compact) {
            Row(
                rowModifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (selected) colors.selection else Color.Transparent)
                    .then(entryActionModifier)
                    .semantics { this.selected = selected }
                    .heightIn(min = 48.dp)
                    .padding(horizontal = 9.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only books get a thumbnail, and only when they have a stakeholder jacket or a
                // non-blank cover URL; every other section shows just the glyph.
                if (entry.section == "books" && (entry.hasStakeholderJacket || !entry.coverUrl.isNullOrBlank())) {
                    ResearchArtwork(
                        entry = entry,
                        offline = portable,
                        colors = colors,
                        modifier = Modifier.size(width = 33.dp, height = 46.dp),
                        dimmed = true,
                        compact = true,
                    )
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                        Icon(
                            (categoryGlyphs[entry.section] ?: ReaderGlyph.Paper).icon,
                            contentDescription = null,
                            tint = colors.secondary,
                            modifier = Modifier.size(12.dp),
                        )
                        ResearchMetadata(entry, language, colors, dense = true, expanded = rowLargeText)
                    }
                    Text(
                        entry.title,
                        color = colors.cardInk,
                        fontSize = 15.sp,
                        lineHeight = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = if (rowLargeText) Int.MAX_VALUE else 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The check mark is always laid out and is only made transparent when unselected,
                // so the title column keeps the same width as selection changes. Its semantics are
                // cleared because the row already announces selection.
                Text(
                    "✓",
                    color = if (selected) colors.action else Color.Transparent,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clearAndSetSemantics { },
                )
            }
            // This returns from the WithEntryActions lambda, not from ResearchRow, so the full
            // layout below is skipped.
            return@WithEntryActions
        }
        // Journal entries without their own cover fall back to a figure looked up in the background.
        val inferredFigure by produceState<String?>(initialValue = null, entry, figureCovers) {
            inferredFigure(entry, figureCovers)
        }
        // A non-null coverUrl wins even when it is blank. For example, a journal entry with
        // coverUrl "" ignores the inferred figure and ends up with showArtwork false.
        val artworkUrl = entry.coverUrl ?: inferredFigure
        // Books always reserve artwork, journals reserve it only with a non-blank URL, and all
        // other sections never show artwork.
        val showArtwork = entry.section == "books" ||
            (entry.section == "journal" && !artworkUrl.isNullOrBlank())
        val content = rowModifier.then(entryActionModifier).padding(vertical = if (featured) 12.dp else 20.dp)
        // In the stacked column, book artwork sits above the copy and journal artwork sits below
        // it.
        if (!showArtwork || stackArtwork) {
            Column(
                content,
                verticalArrangement = Arrangement.spacedBy(if (entry.section == "books") 13.dp else 10.dp),
            ) {
                if (entry.section == "books") ResearchRowArtwork(entry, portable, colors, true, artworkUrl)
                ResearchRowCopy(entry, language, colors, featured, rowLargeText, Modifier.fillMaxWidth())
                if (showArtwork && entry.section != "books") ResearchRowArtwork(entry, portable, colors, false, artworkUrl)
            }
        } else {
            // In the side-by-side row, books lead with artwork and journals trail with it. The
            // copy takes the remaining width through its weight.
            Row(
                content,
                horizontalArrangement = Arrangement.spacedBy(if (entry.section == "books") 16.dp else 14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (entry.section == "books") ResearchRowArtwork(entry, portable, colors, true, artworkUrl)
                ResearchRowCopy(entry, language, colors, featured, rowLargeText, Modifier.weight(1f))
                if (entry.section != "books") ResearchRowArtwork(entry, portable, colors, false, artworkUrl)
            }
        }
    }
}
