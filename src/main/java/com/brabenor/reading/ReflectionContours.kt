/*
 * Draws rippled contour rings on a Compose canvas and lays out an empty-state column tagged
 * "reflections-empty". ReflectionContours works out its centre, base radius, sample count and
 * alpha from the homepage and faint flags each time it draws. ReflectionEmpty stacks a leaf icon
 * over two centred texts taken from ReflectionCopy for the given language.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

// Seven concentric, gently rippled rings drawn as strokes around a centre point.
@Composable
internal fun ReflectionContours(
    color: Color,
    modifier: Modifier,
    homepage: Boolean,
    faint: Boolean
) {
    Canvas(
        modifier = modifier
    ) {
        // On the homepage the rings sit near the right edge, at 88% of the width and 61% of the
        // height; otherwise they sit near the middle.
        val centre = if (homepage) {
            Offset(size.width * 0.88f, size.height * 0.61f)
        } else {
            Offset(size.width * 0.50f, size.height * 0.514f)
        }
        // The homepage radius grows with the canvas, while elsewhere it stays at a fixed 32.4dp.
        val baseRadius = if (homepage) {
            min(size.width * 0.3f, size.height * 0.83f)
        } else {
            32.4.dp.toPx()
        }
        val samples = if (homepage) 64 else 80
        // The faint flag changes alpha only when homepage is true; off the homepage alpha is
        // always 0.55.
        val strokeColor = color.copy(
            alpha = if (!homepage) 0.55f else if (faint) 0.07f else 0.18f
        )
        for (band in 0..6) {
            val step = band.toDouble()
            val progress = 0.12 * step
            // Radius grows linearly with the band, from 0.23 of baseRadius at band 0 to 0.95 at
            // band 6 (0.12 × 6 + 0.23).
            val radius = baseRadius * (progress + 0.23)
            val path = Path()
            // The loop runs to samples inclusive, so the last point lands at 2π, on the first
            // point, before close() joins them.
            for (index in 0..samples) {
                val angle = 2 * Math.PI * index / samples
                // On the homepage a three-lobe ripple scales the radius between 0.89 and 1.11.
                // Elsewhere a two-lobe term is added, so the factor stays within about 0.882 to
                // 1.118.
                val wave = if (homepage) 1 + sin(angle * 3 + step * 0.2) * 0.11 else 1 + sin(
                    angle * 3 + step * 0.2
                ) * 0.09 + cos(angle * 2 + progress) * 0.028
                val px = centre.x + (cos(angle) * radius * wave).toFloat()
                // The 0.74 factor flattens each ring vertically into an ellipse.
                val py = centre.y + (sin(angle) * radius * wave * 0.74).toFloat()
                if (index == 0) path.moveTo(px, py) else path.lineTo(px, py)
            }
            path.close()
            drawPath(
                path,
                color = strokeColor,
                style = Stroke(width = 0.75.dp.toPx())
            )
        }
    }
}

@Composable
internal fun ReflectionEmpty(language: String, colors: ReflectionColors) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 30.dp)
            .testTag("reflections-empty"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = ReaderGlyph.Leaf.icon,
            contentDescription = null,
            modifier = Modifier.size(27.dp),
            tint = colors.sage
        )
        Text(
            ReflectionCopy.Empty.text(language),
            color = colors.ink,
            fontSize = 19.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp
        )
        Text(
            ReflectionCopy.EmptySuggestion.text(language),
            color = colors.prompt,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp
        )
    }
}
