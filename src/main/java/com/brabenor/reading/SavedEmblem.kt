/*
 * Draws one of two small line-art emblems on a 108x76 dp canvas, chosen by isRecent: a stacked
 * card with text lines and a flag, tinted from palette.favorite, or a timeline running into a
 * clock face, tinted from palette.recent. Each branch draws its shapes back to front, so later
 * calls paint over earlier ones.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.unit.dp

@Composable
internal fun SavedEmblem(isRecent: Boolean, palette: SavedPalette) {
    Canvas(
        modifier = Modifier.size(108.dp, 76.dp),
    ) {
        // Shapes are laid out in a 108x76 design space and scaled to the canvas.
        // X and Y scale separately, so a canvas that is not 108:76 stretches the shapes. Stroke
        // widths scale too.
        scale(scaleX = size.width / 108f, scaleY = size.height / 76f, pivot = Offset.Zero) {
        if (!isRecent) {
            val favoriteAccent = palette.favorite
            // The back card is the front card moved by (-7, +7). Its outline is drawn first so the
            // paper fill below hides the part that lies under the front card.
            drawRoundRect(
                color = favoriteAccent.copy(alpha = 0.27f),
                topLeft = Offset(17f, 22f),
                size = Size(62f, 43f),
                cornerRadius = CornerRadius(4f, 4f),
                style = Stroke(width = 0.8f),
            )
            drawRoundRect(
                color = palette.paper,
                topLeft = Offset(24f, 15f),
                size = Size(62f, 43f),
                cornerRadius = CornerRadius(4f, 4f),
            )
            drawRoundRect(
                color = favoriteAccent.copy(alpha = 0.52f),
                topLeft = Offset(24f, 15f),
                size = Size(62f, 43f),
                cornerRadius = CornerRadius(4f, 4f),
                style = Stroke(width = 0.9f),
            )
            // Lines sit at y 29, 37 and 45. The middle one ends at x 54 and the other two end at
            // 59.
            repeat(3) { index ->
                val y = 29f + index * 8f
                drawLine(
                    color = favoriteAccent.copy(alpha = 0.45f),
                    start = Offset(33f, y),
                    end = Offset(if (index == 1) 54f else 59f, y),
                    strokeWidth = 0.8f,
                )
            }

            // The ribbon hangs from the front card's top edge (y 15) down to y 47, with a notch up
            // to y 42 at the centre x of 72.5.
            val flag = Path().apply {
                moveTo(67f, 15f)
                lineTo(78f, 15f)
                lineTo(78f, 47f)
                lineTo(72.5f, 42f)
                lineTo(67f, 47f)
                close()
            }
            // The faint fill goes down before the stroke so the outline stays on top.
            drawPath(path = flag, color = favoriteAccent.copy(alpha = 0.10f))
            drawPath(path = flag, color = favoriteAccent.copy(alpha = 0.86f), style = Stroke(width = 1f))
        } else {
            val recentAccent = palette.recent
            // The face spans x 54 to 96 at y 38, so the timeline ending at x 54 meets its left
            // edge.
            drawCircle(
                color = recentAccent.copy(alpha = 0.52f),
                radius = 21f,
                center = Offset(75f, 38f),
                style = Stroke(width = 0.9f),
            )
            drawLine(
                color = recentAccent.copy(alpha = 0.36f),
                start = Offset(8f, 38f),
                end = Offset(54f, 38f),
                strokeWidth = 0.8f,
            )
            // Dots fall at x 13, 30 and 47 along the timeline.
            repeat(3) { index ->
                drawCircle(
                    color = recentAccent.copy(alpha = 0.62f),
                    radius = 1.6f,
                    center = Offset(13f + index * 17f, 38f),
                )
            }
            // A stroke width of 0 draws a hairline on Android, which does not grow with the scale
            // the way the other strokes do.
            drawLine(
                color = recentAccent.copy(alpha = 0.86f),
                start = Offset(75f, 25.5f),
                end = Offset(75f, 38f),
                strokeWidth = 0f,
            )
            // This hand runs 8.6 right and 3.9 down, about 9.4 long, against 12.5 for the upright
            // hand.
            drawLine(
                color = recentAccent.copy(alpha = 0.86f),
                start = Offset(75f, 38f),
                end = Offset(83.6f, 41.9f),
                strokeWidth = 0f,
            )
            // The hub is drawn last at full alpha so it covers where the two hands meet.
            drawCircle(color = recentAccent, radius = 1.65f, center = Offset(75f, 38f))
        }
        }
    }
}
