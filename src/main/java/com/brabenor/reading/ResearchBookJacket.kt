/*
 * Draws a book cover for an entry in fixed colours. A pale strip runs down the left edge, and a
 * column holds a fixed author line, the entry title, two overlapping rings and a version label.
 * All sizes come from one factor chosen by compact, and text sizes are also divided by the system
 * font scale, so the cover keeps its proportions at any text-size setting. The outer Box sets no
 * size itself, so the caller's modifier gives the cover its size.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ResearchBookJacket(entry: Entry, modifier: Modifier, compact: Boolean) {
    val jacketColor = Color(0xFF1C2921)
    val ink = Color(0xFFEDF2E6)
    val density = LocalDensity.current
    // Dividing each sp size by fontScale cancels the system text scaling. Text then grows only
    // with sizeScale, like the drawn shapes.
    val fontScale = density.fontScale
    // Every dimension below is multiplied by this, so the whole jacket scales as one unit. A
    // padding of 8 becomes 10dp at full size and about 3.67dp when compact.
    val sizeScale = if (compact) 0.45833334f else 1.25f
    Box(
        modifier = modifier.background(jacketColor),
        contentAlignment = Alignment.TopStart
    ) {
        // The strip is 3.75dp wide at full size and 1.375dp when compact.
        Box(
            modifier = Modifier
                .width((3f * sizeScale).dp)
                .fillMaxHeight()
                .background(Color.White.copy(alpha = 0.16f))
        )
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding((8f * sizeScale).dp),
            verticalArrangement = Arrangement.spacedBy((5f * sizeScale).dp),
            horizontalAlignment = Alignment.Start
        ) {
            // At full size this is 5.625sp on screen at any font scale. At a scale of 1.5, the
            // value passed is 3.75sp.
            Text(
                text = "MORGAN LEE K.T.",
                color = ink,
                fontSize = (4.5f * sizeScale / fontScale).sp,
                fontWeight = FontWeight.Medium,
                lineHeight = (5.5f * sizeScale / fontScale).sp,
                maxLines = 1
            )
            // The title is 11.875sp at full size and is cut after its third line.
            Text(
                text = entry.title,
                color = ink,
                fontSize = (9.5f * sizeScale / fontScale).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = (10.5f * sizeScale / fontScale).sp,
                maxLines = 3
            )
            // Two overlapping rings, centred vertically at 30% and 64% of the width.
            Canvas(modifier = Modifier.size((32f * sizeScale).dp, (17f * sizeScale).dp)) {
                // The 0.4dp inset keeps the centred stroke inside the canvas, because at most half
                // the stroke (0.3125dp at full size) sits outside the radius.
                val radius = size.height / 2 - 0.4.dp.toPx()
                val line = Color.White.copy(alpha = 0.56f)
                // The stroke is 0.625dp at full size and about 0.23dp when compact.
                val strokeW = (0.5f * sizeScale).dp.toPx()
                drawCircle(
                    line,
                    radius,
                    Offset(size.width * 0.30f, size.height / 2),
                    style = Stroke(width = strokeW)
                )
                // At full size the canvas is 40 by 21.25dp and each radius is 10.225dp. The
                // centres are 13.6dp apart, less than the 20.45dp diameter, so the rings overlap.
                drawCircle(
                    line,
                    radius,
                    Offset(size.width * 0.64f, size.height / 2),
                    style = Stroke(width = strokeW)
                )
            }
            // The fallback applies to empty and whitespace-only versions alike.
            val versionLabel = entry.version.ifBlank { "V1.0 · H03" }
            Text(
                text = versionLabel,
                color = ink,
                fontSize = (4.5f * sizeScale / fontScale).sp,
                fontWeight = FontWeight.Medium,
                lineHeight = (5.5f * sizeScale / fontScale).sp,
                maxLines = 1
            )
        }
    }
}
