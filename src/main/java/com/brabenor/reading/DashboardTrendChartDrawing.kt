/*
 * Lays out and draws a date-based trend chart and keeps its selected day in a MutableState<Long?>
 * holding an epoch day. Every horizontal position comes from dashboardTrendChartRatio, so grid
 * lines, series points, the selection marker and tap-to-date matching all share one scale. Picking
 * a day, by ratio or through the accessibility previous and next actions, writes the state through
 * dashboardTrendChartSelectEpochDay. The canvas and the semantics both take the selected date as a
 * parameter, to size its points, draw its marker and describe it.
 */
package com.brabenor.reading

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.abs

// Trend chart helpers: reading the selected value, choosing the nearest date, building the
// accessibility semantics and drawing the chart canvas.
private fun dashboardTrendChartSelectedEpochDay(state: MutableState<Long?>): Long? {
    return state.value
}

/**
 * Gives the date's offset from startEpochDay as a fraction of dayCount, with no clamping; a single
 * date is centred at 0.5. For example, start 19000, dayCount 10 and a date at epoch day 19004 give
 * 0.4.
 */
private fun dashboardTrendChartRatio(
    dates: List<LocalDate>,
    startEpochDay: Long,
    dayCount: Long,
    date: LocalDate
): Float = if (dates.size == 1) 0.5f else (date.toEpochDay() - startEpochDay).toDouble()
    .div(dayCount).toFloat()

// Selects the date whose horizontal position is closest to the given ratio, or clears the
// selection when there are no dates.
private fun dashboardTrendChartChoose(
    dates: List<LocalDate>,
    startEpochDay: Long,
    dayCount: Long,
    state: MutableState<Long?>,
    ratio: Float
) {
    // Returns null for an empty list, and on a tie keeps the earlier date. For ratios 0.0, 0.5 and
    // 1.0 and a target of 0.3, the distances are 0.3, 0.2 and 0.7, so the middle date wins.
    val date = dates.minByOrNull {
        abs(dashboardTrendChartRatio(dates, startEpochDay, dayCount, it) - ratio)
    }
    dashboardTrendChartSelectEpochDay(state, date?.toEpochDay())
}

private fun SemanticsPropertyReceiver.dashboardTrendChartSemantics(
    selectedDate: LocalDate?,
    previousLabel: String,
    nextLabel: String,
    visibleSites: List<String>,
    labelFormatter: DateTimeFormatter,
    chartPoints: List<DashboardChartPoint>,
    localeTag: String,
    dates: List<LocalDate>,
    state: MutableState<Long?>
) {
    // The state description is only set while a date is selected, and reads as the formatted date
    // followed by one label per visible site.
    if (selectedDate != null) {
        stateDescription =
            selectedDate.format(labelFormatter) + ", " + visibleSites.joinToString(", ") { site ->
                dashboardTrendChartSiteLabel(chartPoints, localeTag, selectedDate, site)
            }
    }
    customActions = listOf(
        CustomAccessibilityAction(previousLabel) {
            // A selection not in the list, including null, falls back to dates.size, so stepping
            // back lands on the last date; coerceAtLeast keeps the first date from stepping out of
            // range.
            val selectedIndex = dates.indexOf(selectedDate).takeIf { it >= 0 } ?: dates.size
            dashboardTrendChartSelectEpochDay(state, dates[(selectedIndex - 1).coerceAtLeast(0)].toEpochDay())
            // Returning true reports that the action was handled.
            true
        },
        CustomAccessibilityAction(nextLabel) {
            // indexOf gives -1 for a missing selection, so the next action goes to index 0, the
            // first date; coerceAtMost keeps the last date in place.
            val selectedIndex = dates.indexOf(selectedDate)
            dashboardTrendChartSelectEpochDay(state, dates[(selectedIndex + 1).coerceAtMost(dates.lastIndex)].toEpochDay())
            true
        }
    )
}

private fun dashboardTrendChartSiteLabel(
    chartPoints: List<DashboardChartPoint>,
    localeTag: String,
    date: LocalDate,
    site: String
): CharSequence {
    // Takes the first point that matches both site and date; when the site has no point that day,
    // value is null and is passed on unchanged.
    val value = chartPoints.firstOrNull { it.site == site && it.date == date }?.value
    return "${dashboardSiteName(site, localeTag)} ${dashboardNumber(value, localeTag)}"
}

private fun DrawScope.dashboardTrendChartCanvas(
    monthBoundaries: List<LocalDate>,
    pointsBySite: List<List<DashboardChartPoint>>,
    selected: LocalDate?,
    dates: List<LocalDate>,
    startEpochDay: Long,
    dayCount: Long,
    maxValue: Double
) {
    drawRect(
        color = DashboardTheme.background.copy(alpha = 0.46f),
        size = size
    )
    val grid = DashboardTheme.line
    val dash = PathEffect.dashPathEffect(floatArrayOf(2.dp.toPx(), 4.dp.toPx()))
    // Draws four horizontal lines, at heights 0, 1/3, 2/3 and the full height.
    repeat(4) { index ->
        val y = size.height * index / 3f
        drawLine(
            grid.copy(alpha = 0.85f),
            Offset(0f, y),
            Offset(size.width, y),
            0.5.dp.toPx()
        )
    }
    monthBoundaries.forEach { boundary ->
        val x = dashboardTrendChartRatio(dates, startEpochDay, dayCount, boundary) * size.width
        drawLine(
            grid.copy(alpha = 0.8f),
            Offset(x, 0f),
            Offset(x, size.height),
            0.5.dp.toPx(),
            pathEffect = dash
        )
    }
    drawRect(
        grid.copy(alpha = 0.5f),
        size = size,
        style = Stroke(0.5.dp.toPx())
    )
    pointsBySite.forEach { points ->
        val color = DashboardTheme.siteColor(points.first().site)
        val offsets = points.map { point ->
            Offset(
                x = dashboardTrendChartRatio(dates, startEpochDay, dayCount, point.date) * size.width,
                y = size.height * (1 - point.value / maxValue).toFloat()
            )
        }
        // A series with one point gets no area or line, only its circle.
        if (offsets.size > 1) {
            // The fill outline drops to the bottom edge below the first and last points, so the
            // gradient covers the area under the curve.
            val fill = Path().apply {
                moveTo(offsets.first().x, size.height)
                offsets.forEach { lineTo(it.x, it.y) }
                lineTo(offsets.last().x, size.height)
                close()
            }
            drawPath(
                fill,
                Brush.verticalGradient(
                    listOf(color.copy(alpha = 0.15f), color.copy(alpha = 0.005f))
                )
            )
            val stroke = Path().apply {
                moveTo(offsets.first().x, offsets.first().y)
                offsets.drop(1).forEach { lineTo(it.x, it.y) }
            }
            drawPath(
                stroke,
                color,
                style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
        }
        // zip pairs each point with its own offset; points on the selected date get a 3.5dp radius
        // instead of 1.8dp.
        points.zip(offsets).forEach { (point, offset) ->
            drawCircle(
                color,
                if (point.date == selected) 3.5.dp.toPx() else 1.8.dp.toPx(),
                offset
            )
        }
    }
    // The selection marker is drawn last, so it lies over every series.
    if (selected != null) {
        val x = dashboardTrendChartRatio(dates, startEpochDay, dayCount, selected) * size.width
        drawLine(
            DashboardTheme.ink.copy(alpha = 0.5f),
            Offset(x, 0f),
            Offset(x, size.height),
            1.dp.toPx(),
            pathEffect = dash
        )
    }
}
