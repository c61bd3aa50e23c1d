/*
 * Renders one catalog entry as a tappable card in a featured or plain style. WithEntryActions gets
 * the entry, its bookmark state and the callbacks, and hands its content a click modifier that the
 * card's Box chains in. Featured cards add a clipped tinted background with a border, contour
 * rings behind the text, a drawn arrow and a larger title, while plain cards show a chevron
 * instead. The font scale, read once, both fades the contours and lifts the summary line limit.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ReflectionEntry(
    entry: Entry,
    language: String,
    colors: ReflectionColors,
    featured: Boolean,
    bookmarked: Boolean,
    onToggleBookmark: (Entry) -> Unit,
    onOpen: (Entry) -> Unit
) {
    // Threshold read once so the contours and the summary line limit agree on what counts as large
    // text.
    val largeText = LocalDensity.current.fontScale >= 1.45f
    // The clip and the border share this shape, so the outline follows the same 7dp corners the
    // background is cut to.
    val shape = RoundedCornerShape(7.dp)
    // The open callback is wrapped so it passes this entry, and the click modifier is chained
    // after the featured clip, background and border.
    WithEntryActions(
        entry,
        language,
        bookmarked,
        onToggleBookmark,
        { onOpen(entry) }
    ) { click ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (featured) Modifier
                        .clip(shape)
                        .background(colors.featuredSurface)
                        .border(1.dp, colors.sage.copy(alpha = .23f), shape)
                    else Modifier
                )
                .then(click)
                .testTag("catalog-item-${entry.id}"),
            contentAlignment = Alignment.TopStart
        ) {
            // Placed before the Column, so the rings are drawn underneath the text.
            if (featured) {
                // matchParentSize lets the contours cover the card without affecting its measured
                // size, which the Column decides.
                ReflectionContours(
                    color = colors.sage,
                    modifier = Modifier.matchParentSize(),
                    homepage = true,
                    faint = largeText
                )
            }
            // The 44dp minimum height holds even for short content; featured cards are inset 16dp
            // at the sides and 17dp vertically, plain cards 0dp at the sides and 16dp vertically.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .padding(
                        horizontal = if (featured) 16.dp else 0.dp,
                        vertical = if (featured) 17.dp else 16.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(if (featured) 9.dp else 6.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // isBlank also counts whitespace-only categories as missing; weight(1f) gives
                    // the label all width left after the 14dp glyph, keeping that glyph at the
                    // row's end.
                    Text(
                        text = if (entry.category.isBlank()) reflectionTitle(language) else entry.category,
                        color = colors.sage,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 16.sp,
                        modifier = Modifier.weight(1f)
                    )
                    if (featured) {
                        // Right-pointing arrow: a shaft plus two head strokes meeting at arrowEnd
                        Canvas(modifier = Modifier.size(14.dp)) {
                            val stroke = 1.4.dp.toPx()
                            // All three strokes end at this point, so the head strokes meet the
                            // shaft tip. For example, at 14dp and density 2 the canvas is 28px, so
                            // the tip is at (23.52, 14).
                            val arrowEnd = Offset(size.width * .84f, size.height * .5f)
                            // The shaft runs at half height from 15% of the width to the tip; on a
                            // 28px canvas that is x 4.2 to 23.52.
                            drawLine(colors.sage, Offset(size.width * .15f, size.height * .5f), arrowEnd, stroke, StrokeCap.Round)
                            // The upper head stroke starts at 56% width and 22% height, which is
                            // (15.68, 6.16) on a 28px canvas.
                            drawLine(colors.sage, Offset(size.width * .56f, size.height * .22f), arrowEnd, stroke, StrokeCap.Round)
                            // Mirrors the upper stroke about the centre line: 78% height is
                            // 21.84px on a 28px canvas.
                            drawLine(colors.sage, Offset(size.width * .56f, size.height * .78f), arrowEnd, stroke, StrokeCap.Round)
                        }
                    } else {
                        // Decorative, so its content description is null and accessibility
                        // services skip it.
                        Icon(
                            imageVector = ReaderGlyph.Chevron.icon,
                            contentDescription = null,
                            tint = colors.prompt,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }
                // An exact string match, so only en, vi and id get the serif family and a value
                // such as en-US gets the default; featured titles are 28sp on 34sp lines.
                Text(
                    text = entry.title,
                    color = colors.ink,
                    fontSize = (if (featured) 28 else 20).sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = if (listOf("en", "vi", "id").contains(entry.locale)) FontFamily.Serif else FontFamily.Default,
                    lineHeight = (if (featured) 34 else 25).sp
                )
                // A blank summary is left out entirely, so spacedBy adds no gap for it.
                if (entry.summary.isNotBlank()) {
                    Text(
                        text = entry.summary,
                        color = colors.prompt,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = when {
                            // At a font scale of 1.45 or more the summary is never truncated, so
                            // large text can still be read in full.
                            largeText -> Int.MAX_VALUE
                            // Below the large-text threshold featured cards allow four lines and
                            // plain cards three, ending in an ellipsis on overflow.
                            featured -> 4
                            else -> 3
                        }
                    )
                }
            }
        }
    }
}
