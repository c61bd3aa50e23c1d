/*
 * Draws an interactive dashboard world map with a dashed grid, a filled and dotted country
 * outline, one anchor per site along the top edge, curved routes from each anchor to every country
 * with a positive count for that site, country markers, and a label for the highlighted country.
 * All geometry is built in the drawWithCache block. Selection and playback are read inside
 * onDrawBehind through rememberUpdatedState holders, so changes to them only redraw the map. Taps
 * project playable rows through the same MapLayout and pass the id of the nearest country within
 * 20 dp to onChoose. An empty playable list shows a centered message over the map.
 */
package com.brabenor.reading

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import java.util.Locale
import kotlin.math.sqrt

@Composable
internal fun WorldMapCanvas(
    geography: MapGeography,
    sites: List<DashboardMapSite>,
    report: MapReport,
    selectedCountry: String?,
    selectedSite: String?,
    presentedCountry: String?,
    locale: Locale,
    language: String,
    onChoose: (String) -> Unit
) {
    // The cap keeps label text from growing without limit. A system font scale of 2.0 becomes
    // 1.35, so the 10 dp label is drawn at 13.5 dp.
    val fontScale = LocalDensity.current.fontScale.coerceAtMost(1.35f)
    val shape = RoundedCornerShape(14.dp)
    // With no country selected, the presented country is highlighted.
    val selectedCountryState = rememberUpdatedState(selectedCountry ?: presentedCountry)
    // These holders let the tap handler and the cached draw lambdas read the latest values without
    // rebuilding anything. A change of selection or playback only triggers a redraw.
    val selectedSiteState = rememberUpdatedState(selectedSite)
    val playingState = rememberUpdatedState(presentedCountry != null)
    val currentOnChoose = rememberUpdatedState(onChoose)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.linearGradient(listOf(DashboardTheme.raised.copy(alpha = 0.70f), DashboardTheme.background)))
            .border(0.7.dp, DashboardTheme.cyan.copy(alpha = 0.18f), shape),
        contentAlignment = Alignment.Center
    ) {
        // The map follows the width at a ratio of about 2.04:1 but is never shorter than 166 dp. A
        // 400 dp width gives about 196 dp, and a 300 dp width falls back to 166 dp.
        val mapHeight = maxOf(166.dp, maxWidth / 2.04f)
        val canvasModifier = Modifier
            .fillMaxWidth()
            .height(mapHeight)
            .testTag("dashboard-world-canvas")
            .pointerInput(report.playable, selectedSite) {
                detectTapGestures { tap ->
                    val layout = MapLayout(size.toSize(), density)
                    val maximumDistance = 20.dp.toPx()
                    // Only rows with a point, and a value for the selected site, can be hit; the
                    // nearest one by squared distance wins.
                    val selected = report.playable
                        .filter { it.feature?.point != null && (selectedSite == null || it.hasPositiveValue(selectedSite)) }
                        .minByOrNull { row ->
                            (layout.project(requireNotNull(row.feature?.point)) - tap).getDistanceSquared()
                        }
                    // Squared distances are compared to avoid a square root. At density 2 the 20
                    // dp limit is 40 px, so a tap hits only if the squared distance is at most
                    // 1600.
                    if (selected != null) {
                        val distance = (layout.project(requireNotNull(selected.feature?.point)) - tap).getDistanceSquared()
                        if (distance <= maximumDistance * maximumDistance) currentOnChoose.value(selected.id)
                    }
                }
            }
        Box(
            modifier = canvasModifier.drawWithCache {
                val layout = MapLayout(size, density)
                val grid = mapGrid(layout)
                val outline = mapOutline(geography, layout)
                val dots = mapDots(size, density)
                val corners = mapCorners(size, density)
                val colors = sites.associate { it.id to DashboardTheme.siteColor(it.id) }
                // Site anchors are spread evenly along the top edge of the map.
                val anchors = sites.mapIndexed { index, site -> site.id to Offset(size.width * (index + 0.5f) / sites.size, 12.dp.toPx()) }.toMap()
                // Every playable row must have a feature point. requireNotNull throws here, and
                // again for the markers, if one is missing.
                val routes = report.playable.flatMap { country ->
                    val destination = layout.project(requireNotNull(country.feature?.point))
                    country.values.values.mapNotNull { value ->
                        val index = sites.indexOfFirst { it.id == value.siteID }
                        val anchor = anchors[value.siteID]
                        // Null or non-positive counts are skipped, as are site ids that are not in
                        // sites. As a result, every route's site also has a color and an anchor,
                        // so the getValue calls below always find a key.
                        if (value.count == null || value.count <= 0L || index < 0 || anchor == null) return@mapNotNull null
                        // The ratio of a country's count to report.maximum drives both the route's
                        // stroke thickness and its circle size through a square root. That keeps
                        // small counts visible: at ratio 0.25 the stroke is 1.3 dp against 2.05 dp
                        // at ratio 1. The circle size is sqrt(5 + 90·ratio) dp, about 2.2 dp near
                        // zero and 9.75 dp at 1.
                        val ratio = value.count / report.maximum
                        // Routes of different sites are shifted sideways so they don't overlap.
                        val horizontalAdjustment = (index - (sites.size - 1) / 2f) * 8.dp.toPx()
                        val control = mapRoute(destination, anchor, horizontalAdjustment, 18.dp.toPx())
                        MapRoute(
                            country.id,
                            value.siteID,
                            destination,
                            anchor,
                            control,
                            (sqrt(ratio).toFloat() * 1.5f + 0.55f).dp.toPx(),
                            sqrt(5 + ratio * 90).toFloat().dp.toPx()
                        )
                    }
                }
                val markers = report.playable.map { row ->
                    MapMarker(row, layout.project(requireNotNull(row.feature?.point)))
                }
                val fillBrush = Brush.linearGradient(
                    listOf(DashboardTheme.raised, DashboardTheme.cyan.copy(alpha = 0.08f)),
                    Offset.Zero,
                    Offset(size.width, size.height)
                )
                val dash = PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 4.dp.toPx()), 0f)
                // A native Paint is built once per cache pass for the label text. Its size follows
                // the capped font scale.
                val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = DashboardTheme.ink.toArgb()
                    textSize = 10.dp.toPx() * fontScale
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }
                onDrawBehind {
                    val currentCountry = selectedCountryState.value
                    val currentSite = selectedSiteState.value
                    val playback = playingState.value
                    // Returns an alpha multiplier. Routes and markers of a country other than the
                    // highlighted one get 0.43 during playback and 0.16 otherwise. When a site
                    // filter is set, items that don't match it get 0.16. Everything else gets 1.
                    // For example, during playback a route to another country draws its glow at
                    // 0.055 × 0.43.
                    fun emphasis(country: String?, siteMatches: Boolean): Float {
                        if (currentCountry != null && currentCountry != country) return if (playback) 0.43f else 0.16f
                        if (currentSite != null && !siteMatches) return 0.16f
                        return 1f
                    }
                    // Layers are painted back to front: grid, outline fill, dots clipped to the
                    // land shape, then the outline stroke on top.
                    drawPath(grid, DashboardTheme.cyan.copy(alpha = 0.075f), style = Stroke(width = 0.5.dp.toPx(), pathEffect = dash))
                    drawPath(outline, brush = fillBrush)
                    clipPath(outline) { drawPath(dots, DashboardTheme.cyan.copy(alpha = 0.31f)) }
                    drawPath(outline, DashboardTheme.cyan.copy(alpha = 0.30f), style = Stroke(width = 0.5.dp.toPx()))
                    anchors.forEach { anchor ->
                        val color = colors.getValue(anchor.key)
                        drawRoundRect(color.copy(alpha = 0.080f), topLeft = anchor.value - Offset(5.5.dp.toPx(), 5.5.dp.toPx()), size = Size(11.dp.toPx(), 11.dp.toPx()), cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx()))
                        drawRoundRect(color.copy(alpha = 0.90f), topLeft = anchor.value - Offset(2.5.dp.toPx(), 2.5.dp.toPx()), size = Size(5.dp.toPx(), 5.dp.toPx()), cornerRadius = CornerRadius(1.5.dp.toPx(), 1.5.dp.toPx()))
                    }
                    drawPath(corners, DashboardTheme.cyan.copy(alpha = 0.24f), style = Stroke(width = 0.7.dp.toPx()))
                    // The first pass draws every route, each as a wide faint glow under a gradient
                    // stroke that brightens along its length.
                    routes.forEach { route ->
                        val color = colors.getValue(route.site)
                        val dim = emphasis(route.country, currentSite == route.site)
                        drawPath(route.path, color.copy(alpha = 0.055f * dim), style = Stroke(width = route.width + 3.dp.toPx(), cap = StrokeCap.Round))
                        drawPath(route.path, Brush.linearGradient(listOf(color.copy(alpha = 0.19f * dim), color.copy(alpha = 0.82f * dim)), start = route.start, end = route.end), style = Stroke(width = route.width, cap = StrokeCap.Round))
                    }
                    // The circles are drawn in a separate, later pass so they sit above all route
                    // lines, not just their own.
                    routes.forEach { route ->
                        val color = colors.getValue(route.site)
                        val dim = emphasis(route.country, currentSite == route.site)
                        drawCircle(color.copy(alpha = 0.035f * dim), route.radius + 3.dp.toPx(), route.start)
                        drawCircle(color.copy(alpha = 0.12f * dim), route.radius, route.start)
                        drawCircle(color.copy(alpha = 0.92f * dim), route.radius, route.start, style = Stroke(width = 1.dp.toPx()))
                    }
                    // With no site selected, siteMatches is false but ignored, because emphasis
                    // checks it only when a site is set.
                    markers.forEach { marker ->
                        drawCircle(DashboardTheme.ink.copy(alpha = emphasis(marker.row.id, currentSite != null && marker.row.hasPositiveValue(currentSite))), 1.45.dp.toPx(), marker.position)
                    }
                    // Only the highlighted country, whether selected or presented, gets a name
                    // label, cut to 24 characters.
                    markers.firstOrNull { it.row.id == currentCountry }?.let { marker ->
                        drawMapLabel(marker.row.displayName(locale, language).take(24), marker.position, label)
                    }
                }
            }
        )
        // The message is drawn over the empty map so the area keeps its size when there is nothing
        // to plot.
        if (report.playable.isEmpty()) {
            Text(MapCopy.Empty.text(language), color = DashboardTheme.ink, fontSize = 13.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(8.dp).background(DashboardTheme.surface.copy(alpha = 0.95f), CircleShape).padding(8.dp))
        }
    }
}
