/*
 * Builds the Compose paths and the label drawing for a dashboard world map: a graticule, landmass
 * outlines, a dot texture, corner brackets and curved routes between points. The grid and the
 * outlines go through MapLayout.project to turn longitude and latitude into canvas positions. The
 * dots and corners work directly in canvas pixels, scaled by density. Small helpers read
 * coordinates from JSON, add optional counts and normalize names into keys.
 */
package com.brabenor.reading

import android.graphics.Paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import java.text.Normalizer
import java.util.Locale
import kotlin.math.max
import org.json.JSONArray

/**
 * Draws meridians every 30 degrees from -180 to 180 (13 lines), each spanning latitudes -60 to 85.
 * Draws parallels at -60, -30, 0, 30 and 60; the next step, 90, exceeds 85 and ends the loop.
 */
internal fun mapGrid(layout: MapLayout): Path {
    val path = Path()
    var longitude = -180
    while (longitude <= 180) {
        val north = layout.project(longitude.toFloat(), -60f)
        val south = layout.project(longitude.toFloat(), 85f)
        path.moveTo(north.x, north.y)
        path.lineTo(south.x, south.y)
        longitude += 30
    }
    var latitude = -60
    while (latitude <= 85) {
        val west = layout.project(-180f, latitude.toFloat())
        val east = layout.project(180f, latitude.toFloat())
        path.moveTo(west.x, west.y)
        path.lineTo(east.x, east.y)
        latitude += 30
    }
    return path
}

internal fun mapOutline(
    geography: MapGeography,
    layout: MapLayout
): Path {
    val path = Path()
    // With even-odd filling, a ring that lies inside another ring is drawn as a hole.
    path.fillType = PathFillType.EvenOdd
    geography.rings.forEach { ring ->
        val first = layout.project(ring.first())
        path.moveTo(first.x, first.y)
        ring.drop(1).forEach { coordinate ->
            val point = layout.project(coordinate)
            path.lineTo(point.x, point.y)
        }
        path.close()
    }
    return path
}

internal fun mapDots(
    size: Size,
    density: Float
): Path {
    val path = Path()
    // At density 2, dot centres are 7 px apart, start 4 px from the edge and have a 1.7 px radius.
    val spacing = 3.5f * density
    val radius = 0.85f * density
    var x = 2f * density
    while (x < size.width) {
        var y = 2f * density
        while (y < size.height) {
            path.addOval(Rect(center = Offset(x, y), radius = radius))
            y += spacing
        }
        x += spacing
    }
    return path
}

internal fun mapCorners(
    size: Size,
    density: Float
): Path {
    val path = Path()
    val inset = 7f * density
    val length = 8f * density
    // Horizontal 1 means the left edge and -1 the right; vertical 1 means the top and -1 the
    // bottom. Each bracket starts one arm length along the vertical edge, runs to the corner, then
    // runs along the horizontal edge.
    listOf(1, -1).forEach { horizontal ->
        listOf(1, -1).forEach { vertical ->
            val x = if (horizontal > 0) inset else size.width - inset
            val y = if (vertical > 0) inset else size.height - inset
            path.moveTo(x, y + vertical * length)
            path.lineTo(x, y)
            path.lineTo(x + horizontal * length, y)
        }
    }
    return path
}

// Curved route from source to target; the curve rises by at least `lift` and is shifted sideways by `lane`.
internal fun mapRoute(
    source: Offset,
    target: Offset,
    lane: Float,
    lift: Float
): Path {
    val path = Path()
    // Example: source.y 300, target.y 100 and lift 40 give rise 200. The control points then sit
    // at y 216 and y 168.
    val rise = max(lift, source.y - target.y)
    path.moveTo(source.x, source.y)
    path.cubicTo(
        source.x + (target.x - source.x) * 0.15f + lane,
        source.y - rise * 0.42f,
        target.x + lane,
        target.y + rise * 0.34f,
        target.x,
        target.y
    )
    return path
}

internal fun DrawScope.drawMapLabel(
    text: String,
    point: Offset,
    labelPaint: Paint
) {
    val horizontalPadding = 8.dp.toPx()
    val availableWidth = size.width - horizontalPadding * 2f
    if (availableWidth <= 0f) return
    // Counts how many leading characters fit within availableWidth. Longer text is cut there, with
    // no ellipsis added.
    val count = labelPaint.breakText(text, true, availableWidth, null)
    val fittedText = text.take(count)
    if (fittedText.isBlank()) return
    val width = labelPaint.measureText(fittedText)
    // Keeps the whole label and its padding inside the canvas horizontally.
    val x = point.x.coerceIn(width / 2f + horizontalPadding, size.width - width / 2f - horizontalPadding)
    // Places the label 14 dp above the point, but never closer than 9 dp to the top.
    val y = max(9.dp.toPx(), point.y - 14.dp.toPx())
    val px = 3.dp.toPx()
    // Half the text height plus 2 dp gives the vertical half-size of the background.
    val py = (labelPaint.descent() - labelPaint.ascent()) / 2f + 2.dp.toPx()
    drawRoundRect(
        color = DashboardTheme.surface.copy(alpha = 0.92f),
        topLeft = Offset(x - (width / 2f + px), y - py),
        size = Size((width / 2f + px) * 2f, py * 2f),
        cornerRadius = CornerRadius(px)
    )
    drawContext.canvas.nativeCanvas.drawText(
        fittedText,
        x - width / 2f,
        y - (labelPaint.ascent() + labelPaint.descent()) / 2f,
        labelPaint
    )
}

private inline fun <T> JSONArray.mapArray(
    transform: (JSONArray, Int) -> T
): List<T> = (0 until length()).map { transform(this, it) }

// Reads a [longitude, latitude] pair.
internal fun mapCoordinate(point: JSONArray): Offset = Offset(
    point.getDouble(0).toFloat(),
    point.getDouble(1).toFloat()
)

// Returns null when either count is unknown or the sum would overflow.
internal fun sumCounts(left: Long?, right: Long?): Long? {
    // Example: Long.MAX_VALUE - 1 plus 2 fails the check and returns null.
    if (left != null && right != null && left <= Long.MAX_VALUE - right) {
        return left + right
    }
    return null
}

// Lowercase ASCII letters, digits and CJK characters of the NFKD form; everything else is dropped.
internal fun mapKey(value: String): String = Normalizer
    .normalize(value, Normalizer.Form.NFKD)
    .lowercase(Locale.ROOT)
    .filter { it in 'a'..'z' || it in '0'..'9' || it in '\u3400'..'\u9fff' }
