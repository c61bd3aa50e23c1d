/*
 * Draws a treemap of dashboard content from nested rectangles. nestDashboardTiles divides one
 * bounding Rect among the tiles, giving each a share of area close to its share of the total
 * views. DashboardTreemapTile reads a Rect's coordinates as dp offsets and sizes. It places a
 * clickable, screen-reader-labelled box there and reports taps through onTileClick.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Dashboard visuals: a composable that draws one treemap tile with its site
// colour, title and view count, and a helper that splits a list of tiles into
// nested rectangles by their view counts.
@Composable
internal fun DashboardTreemapTile(
    tile: DashboardContentTile,
    rect: Rect,
    lang: String,
    onTileClick: (DashboardContentTile) -> Unit
) {
    // The box is inset by 1 on every side, so a rectangle this thin would leave nothing to draw.
    if (rect.width <= 1f || rect.height <= 1f) return
    val color = DashboardTheme.siteColor(tile.site)
    val shape = RoundedCornerShape(6.dp)
    val tileName = dashboardSiteName(tile.site, lang) + ", " + tile.title
    val viewsText = dashboardNumber(tile.views, lang)
    // The offset of +1 and the size of −2 leave a 2dp gap between neighbouring tiles. clip comes
    // before background so the gradient follows the rounded corners. padding comes last so the
    // whole tile stays clickable.
    Column(
        modifier = Modifier
            .offset(x = (rect.left + 1f).dp, y = (rect.top + 1f).dp)
            .size(
                width = (rect.width - 2f).coerceAtLeast(1f).dp,
                height = (rect.height - 2f).coerceAtLeast(1f).dp
            )
            .clip(shape)
            .background(
                Brush.linearGradient(
                    listOf(
                        color.copy(alpha = 0.27f),
                        color.copy(alpha = 0.09f)
                    )
                )
            )
            .border(0.6.dp, color.copy(alpha = 0.30f), shape)
            .clickable(role = Role.Button) { onTileClick(tile) }
            .semantics {
                // Screen readers announce the site and title as the label and the formatted view
                // count as the state.
                contentDescription = tileName
                stateDescription = viewsText
            }
            .padding(5.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // Tiles smaller than 52×33 show only colour, because the text would not fit.
        if (rect.width >= 52f && rect.height >= 33f) {
            Text(tile.title, color = DashboardTheme.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(viewsText, color = DashboardTheme.secondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

internal fun nestDashboardTiles(items: List<DashboardContentTile>, bounds: Rect): List<Pair<DashboardContentTile, Rect>> {
    // An empty list gives an empty result, and a single tile fills all of bounds.
    if (items.size < 2) return items.map { it to bounds }
    val total = items.sumOf { it.views.toDouble() }
    var split = 1
    var running = items.first().views.toDouble()
    // The loop moves items into the first group while the running sum plus half of the next item
    // stays at or below half the total. For example, with views 10, 20, 30 and 40, the split ends
    // at 3 with running 60. split stays between 1 and lastIndex, so neither group is empty.
    while (split < items.lastIndex && running + (items[split].views / 2.0) <= total / 2.0) {
        running += items[split].views
        split++
    }
    val fraction = (running / total).toFloat()
    // The cut runs across the longer side, which keeps the pieces closer to square. With a
    // fraction of 0.6, a 100-wide box is cut at x = left + 60.
    val (left, right) = if (bounds.width >= bounds.height) {
        val x = bounds.left + bounds.width * fraction
        Rect(bounds.left, bounds.top, x, bounds.bottom) to
            Rect(x, bounds.top, bounds.right, bounds.bottom)
    } else {
        val y = bounds.top + bounds.height * fraction
        Rect(bounds.left, bounds.top, bounds.right, y) to
            Rect(bounds.left, y, bounds.right, bounds.bottom)
    }
    // Order is kept: the first group fills the left or top piece and the rest fill the other.
    return nestDashboardTiles(items.subList(0, split), left) +
        nestDashboardTiles(items.subList(split, items.size), right)
}
