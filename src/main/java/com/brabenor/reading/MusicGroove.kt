/*
 * Draws a decorative record on a fixed 108 by 76 dp canvas: four concentric grooves, a bent
 * tonearm and two small filled dots. Every coordinate is a design unit multiplied by one shared
 * scale, and the drawing lambda is kept across recompositions for as long as the color stays the
 * same.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Draws a record's grooves with a tonearm, scaled from a 108-unit-wide design.
@Composable
internal fun MusicGroove(color: Color) {
    // Keyed on color so a new color rebuilds the lambda instead of drawing with the captured old
    // one.
    val draw = remember<DrawScope.() -> Unit>(color) {
        {
            // Width in pixels per design unit; a 108 dp canvas at density 2.625 gives 283.5 / 108
            // = 2.625.
            val scale = size.width / 108f
            val armBase = Offset(92f, 21f) * scale
            val headShell = Offset(77f, 52f) * scale
            val needle = Offset(68f, 52f) * scale
            val center = Offset(47f, 38f) * scale
            // Only the outermost ring, radius 26, is drawn at alpha 0.6, so it stands out over the
            // fainter inner rings.
            listOf(26f, 22f, 17f, 6f).forEach { radius ->
                drawCircle(
                    color = color.copy(alpha = if (radius == 26f) 0.6f else 0.3f),
                    radius = radius * scale,
                    center = center,
                    style = Stroke(width = 0.85f * scale)
                )
            }
            drawPath(
                path = Path().apply {
                    moveTo(armBase.x, armBase.y)
                    // The path drops straight down from the base, runs diagonally to the head
                    // shell, then goes left to the needle.
                    lineTo(92f * scale, 34f * scale)
                    lineTo(headShell.x, headShell.y)
                    lineTo(needle.x, needle.y)
                },
                color = color.copy(alpha = 0.75f),
                style = Stroke(width = scale, cap = StrokeCap.Round)
            )
            drawCircle(
                color = color.copy(alpha = 0.86f),
                radius = 1.65f * scale,
                center = center
            )
            drawCircle(
                color = color.copy(alpha = 0.86f),
                radius = 1.65f * scale,
                center = armBase
            )
        }
    }
    // The height never enters the scale, so the drawing only fits if the width keeps this 108 to
    // 76 ratio.
    Canvas(
        modifier = Modifier.size(width = 108.dp, height = 76.dp),
        onDraw = draw
    )
}
