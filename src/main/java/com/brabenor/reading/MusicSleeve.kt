/*
 * Renders a fixed-height rounded card for one music track, laid out as a row of artwork and a
 * decorative panel. BoxWithConstraints measures the padded width, which sets the artwork size. The
 * leftover width becomes a Box where a Canvas draws concentric rings and a Text label sits on top.
 * All colours come from the palette's music, panel and line values.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.comparisons.minOf
import kotlin.math.min

// Framed sleeve showing a track's artwork next to a panel with concentric rings
// and the track's position label.
@Composable
internal fun MusicSleeve(
    track: MusicTrack,
    index: Int,
    total: Int,
    palette: MusicPalette,
    modifier: Modifier
) {
    // One shape is shared by clip and border so the outline follows the same rounded corners as
    // the clipped background.
    val sleeveShape = RoundedCornerShape(8.dp)
    BoxWithConstraints(
        modifier = modifier
            .height(184.dp)
            .clip(sleeveShape)
            .background(palette.music.copy(alpha = 0.065f))
            .border(1.dp, palette.music.copy(alpha = 0.22f), sleeveShape)
            .padding(horizontal = 13.dp)
    ) {
        // Padding comes last in the modifier chain, so maxWidth excludes the 26dp of side padding.
        // For example, a 200dp width gives 110dp of artwork, while 400dp is capped at 160dp, which
        // fits within the 184dp height.
        val artworkDp = minOf(160.dp, maxWidth * 0.55f)
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            MusicTrackArtwork(
                track = track,
                tint = palette.music,
                background = palette.panel,
                modifier = Modifier
                    .size(artworkDp)
                    .border(1.dp, palette.line, RoundedCornerShape(4.dp))
            )
            // weight(1f) gives this panel whatever row width the artwork leaves.
            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The ring diameter is the smaller of 76% of the height and 102% of the width.
                    // For a 184 by 100 panel that is min(139.84, 102) = 102.
                    val ringDiameter = min(size.height * 0.76f, size.width * 1.02f)
                    // Converting from dp keeps the ring line thickness consistent across screen
                    // densities.
                    val ringStroke = 0.75f.dp.toPx()
                    // The centre is placed slightly right of and below the panel's middle.
                    val ringCenter = Offset(size.width * 0.56f, size.height * 0.57f)
                    drawCircle(
                        color = palette.music.copy(alpha = 0.055f),
                        radius = ringDiameter / 2f,
                        center = ringCenter
                    )
                    // Each step shrinks the diameter by 0.12. A diameter of 100 gives ring radii
                    // of 50, 44, 38, 32, 26 and 20, so the outermost ring traces the faint disc's
                    // edge.
                    listOf(1f, 0.88f, 0.76f, 0.64f, 0.52f, 0.4f).forEach { scale ->
                        drawCircle(
                            color = palette.music.copy(alpha = 0.29f),
                            radius = ringDiameter * scale / 2f,
                            center = ringCenter,
                            style = Stroke(width = ringStroke)
                        )
                    }
                    drawCircle(
                        color = palette.music,
                        radius = 2.dp.toPx(),
                        center = ringCenter
                    )
                }
                // Because the Text comes after the Canvas in the Box, it draws above the rings,
                // anchored to the top-right corner.
                Text(
                    text = ordinal(index) + " / " + ordinal(total),
                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 9.dp, end = 3.dp),
                    color = palette.music,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}
