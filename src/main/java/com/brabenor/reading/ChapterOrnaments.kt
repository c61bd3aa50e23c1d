/*
 * Supplies chapter decorations for a reading screen: a small monospace label, a divider,
 * zero-padded numbering and a canvas diagram of progress through a sequence of steps. The diagram
 * draws count rows of three cards, joins each row to the one above through curved links that meet
 * at the centre column, and uses one clamped fractional progress value to light cards, links and a
 * bottom line. None of the functions keep state of their own.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.min

/**
 * letterSpacing is a plain Float that is turned into sp when the text is drawn, so callers pass a
 * number rather than a unit value.
 */
@Composable
internal fun ChapterOverline(
    text: String,
    letterSpacing: Float = 1f,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = ProfileMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Monospace,
        letterSpacing = letterSpacing.sp,
        lineHeight = 15.sp,
    )
}

@Composable
internal fun ChapterRule() {
    HorizontalDivider(color = ProfileRule)
}

/**
 * Pads to at least two digits, so 7 gives "07" while 123 stays "123".
 */
internal fun chapterNumber(number: Int): String = number.toString().padStart(2, '0')

@Composable
internal fun JourneyDiagram(progress: Float, count: Int) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(142.dp),
    ) {
        val grid = 14.dp.toPx()
        // For count 1 or less max is 0, so focus is held at 0.
        val max = (count - 1).coerceAtLeast(0)
        val focus = progress.coerceIn(0f, max.toFloat())
        val xs = listOf(size.width * 0.2f, size.width * 0.5f, size.width * 0.8f)
        // Rows are spread evenly between 17dp from the top and 17dp from the bottom. The divisor
        // is kept at 1 or more so a single row sits at 17dp and there is no division by zero.
        val ys = List(count) { index ->
            17.dp.toPx() + index * (size.height - 34.dp.toPx()) / (count - 1).coerceAtLeast(1)
        }

        // Faint background dot grid
        for (x in 0..(size.width / grid).toInt()) {
            for (y in 0..(size.height / grid).toInt()) {
                drawCircle(
                    color = Color.White.copy(alpha = 0.10f),
                    radius = 0.5.dp.toPx(),
                    center = Offset(7.dp.toPx() + x * grid, 5.dp.toPx() + y * grid),
                )
            }
        }

        val cardWidth = min(53.dp.toPx(), size.width * 0.19f)
        val cardHeight = 12.dp.toPx()

        ys.forEachIndexed { row, y ->
            val weight = (1f - abs(row - focus)).coerceAtLeast(0f)
            if (row > 0) {
                val previousY = ys[row - 1]
                val middleY = (previousY + y) * 0.5f
                val endX = xs[1]
                val branch = Path()
                // Each link runs from 6dp below the previous row's centre, the bottom of its
                // cards, to 6dp above this row's centre, their top. Outer columns connect only
                // through the centre column.
                xs.forEach { x ->
                    branch.moveTo(x, previousY + 6.dp.toPx())
                    branch.cubicTo(x, middleY, endX, middleY, endX, y - 6.dp.toPx())
                    if (x != endX) {
                        branch.moveTo(endX, previousY + 6.dp.toPx())
                        branch.cubicTo(endX, middleY, x, middleY, x, y - 6.dp.toPx())
                    }
                }
                // Links become fully bright once focus reaches their row. With focus 1.4, row 2's
                // link gets 0.4, which makes the drawn alpha 0.33.
                val alpha = ((focus - row) + 1f).coerceIn(0f, 1f)
                drawPath(
                    branch,
                    color = Color.White.copy(alpha = 0.19f + alpha * 0.35f),
                    style = Stroke(width = 0.75.dp.toPx()),
                )
            }

            xs.forEach { x ->
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.14f * weight),
                    topLeft = Offset(x - cardWidth * 0.5f, y - 6.dp.toPx()),
                    size = Size(cardWidth, cardHeight),
                    cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx()),
                )
                drawRoundRect(
                    color = Color.White.copy(alpha = (focus - row).coerceIn(0f, 1f) * 0.23f + 0.23f + weight * 0.73f),
                    topLeft = Offset(x - cardWidth * 0.5f, y - 6.dp.toPx()),
                    size = Size(cardWidth, cardHeight),
                    cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx()),
                    style = Stroke(width = (0.75f + weight * 0.25f).dp.toPx()),
                )
                drawCircle(
                    color = Color.White.copy(alpha = weight),
                    radius = 1.5.dp.toPx(),
                    center = Offset(x, y),
                )
            }
        }

        // Progress bar along the bottom edge
        drawRect(
            color = Color.White.copy(alpha = 0.63f),
            topLeft = Offset(0f, size.height - 1.dp.toPx()),
            size = Size(size.width * (focus + 1f) / count, 1.dp.toPx()),
        )
    }
}

/**
 * Reads the delegate's value again on every access instead of keeping its own copy.
 */
internal val particleShapes: List<ArrayList<ProfileParticle>>
    get() = particleShapesDelegate.value
