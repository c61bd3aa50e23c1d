/*
 * Draws three small pieces of the research screen: an entry's artwork, an empty-state card and a
 * thin right-pointing arrow. ResearchArtwork clips, borders and strips semantics from the caller's
 * modifier once, then passes that same modifier to either the jacket renderer or the cover
 * renderer. ResearchEmpty takes its icon from categoryGlyphs and both of its texts from
 * ResearchText in the given language. ResearchArrow draws onto a Canvas whose size comes entirely
 * from its modifier.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ResearchArtwork(
    entry: Entry,
    offline: PortableOffline,
    colors: ResearchColors,
    modifier: Modifier,
    dimmed: Boolean,
    compact: Boolean = false
) {
    // Compact takes priority over dimmed, so a compact, dimmed artwork gets 2.dp corners.
    val shape = RoundedCornerShape(if (compact) 2.dp else if (dimmed) 3.dp else 5.dp)
    val marked = modifier
        .clip(shape)
        .border(1.dp, colors.line.copy(alpha = if (dimmed) 0.75f else 1f), shape)
        .clearAndSetSemantics { }
    // The jacket is drawn only when all three hold: dimmed, the entry has a stakeholder jacket,
    // and the cover URL is null or blank. In every other case the cover is used, even when dimmed.
    if (dimmed && entry.hasStakeholderJacket && entry.coverUrl.isNullOrBlank()) {
        ResearchBookJacket(entry, marked, compact)
    } else {
        EntryCover(
            entry = entry,
            offline = offline,
            modifier = marked.background(colors.grouped),
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
internal fun ResearchEmpty(
    language: String,
    category: String,
    colors: ResearchColors,
    modifier: Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, colors.line, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            Modifier
                .size(40.dp)
                .background(colors.grouped, RoundedCornerShape(11.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                (categoryGlyphs[category] ?: ReaderGlyph.Research).icon,
                contentDescription = null,
                tint = colors.ink,
                modifier = Modifier.size(18.dp)
            )
        }
        Text(
            ResearchText.Empty.inLanguage(language),
            color = colors.ink,
            fontWeight = FontWeight.Bold,
            fontSize = 17.sp
        )
        Text(
            ResearchText.EmptyHint.inLanguage(language),
            color = colors.secondary,
            fontSize = 15.sp
        )
    }
}

@Composable
internal fun ResearchArrow(color: Color, modifier: Modifier) {
    // Horizontal shaft across the full width with an arrowhead at the right end
    Canvas(modifier = modifier) {
        val mid = size.height / 2
        // The same wing length is used for both the x and y offsets, so each wing sits at 45
        // degrees. For example, a width of 20px gives a wing of 7px, and the head runs from x=13
        // to 20 at mid±7.
        val wing = size.width * 0.35f
        drawLine(color, Offset(0f, mid), Offset(size.width, mid), 1.45f.dp.toPx())
        drawLine(
            color,
            Offset(size.width - wing, mid - wing),
            Offset(size.width, mid),
            1.45f.dp.toPx()
        )
        drawLine(
            color,
            Offset(size.width - wing, mid + wing),
            Offset(size.width, mid),
            1.45f.dp.toPx()
        )
    }
}
