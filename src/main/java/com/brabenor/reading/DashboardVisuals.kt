package com.brabenor.reading

import android.text.format.DateFormat
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

private val visualSiteOrder = listOf("asset", "union", "personal")
private val visualLanguageOrder = listOf("zh", "en", "ja", "ko", "th", "vi", "id", "other")

@Composable
fun DashboardTrendChart(points: List<DashboardChartPoint>, sites: List<String>, language: String) {
    // An empty list returns before anything is drawn, because dates.first() and maxOf below would
    // throw on it.
    if (points.isEmpty()) return
    val dates = remember(points) { points.map { it.date }.distinct().sorted() }
    // There is one series per (site, segment) pair, sorted by date so the path runs left to right.
    val seriesGroups = remember(points) {
        points.groupBy { it.site to it.segment }.values.map { row -> row.sortedBy { it.date } }
    }
    val startDay = dates.first().toEpochDay()
    // This is at least 1, so a single date does not divide by zero in choose and xFor. Dates from
    // day 100 to day 109 give 9.
    val dayRange = (dates.last().toEpochDay() - startDay).coerceAtLeast(1L)
    // Top of the value axis, with a little headroom above the highest point.
    val maxValue = points.maxOf { it.value } + 3.0
    // The four axis labels are spaced evenly by integer division. A range of 9 gives offsets 0, 3,
    // 6 and 9, and a range of 2 gives 0, 0, 1 and 2, which distinct cuts to three. A label day
    // need not be one of the data dates.
    val labelDays = remember(dates, startDay, dayRange) {
        if (dates.size == 1) dates
        else (0..3).map { LocalDate.ofEpochDay(startDay + dayRange * it / 3) }.distinct()
    }
    // The locale's own month-and-day order is used, with digits in the locale's decimal style.
    val formatter = remember(language) {
        val locale = Locale.forLanguageTag(language)
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(locale, "MMdd"),
            locale
        ).withDecimalStyle(DecimalStyle.of(locale))
    }
    // The focus is saved as an epoch day. If that day is no longer in dates, focusedDate is null
    // and no focus is shown.
    var focusedDay by rememberSaveable { mutableStateOf<Long?>(null) }
    val focusedDate = dates.firstOrNull { it.toEpochDay() == focusedDay }
    val previousDateDescription = localized(
        language,
        "上一日",
        "Previous date",
        "前の日",
        "이전 날짜",
        "วันก่อนหน้า",
        "Ngày trước",
        "Tanggal sebelumnya"
    )
    val nextDateDescription = localized(
        language,
        "下一日",
        "Next date",
        "次の日",
        "다음 날짜",
        "วันถัดไป",
        "Ngày tiếp theo",
        "Tanggal berikutnya"
    )

    // Focuses the date closest to the given horizontal position (0..1) of the chart.
    fun choose(fraction: Float) {
        // With a range of 9 and fraction 0.5, 4.5 rounds to 5. On a tie between two dates,
        // minByOrNull keeps the earlier one.
        val targetDay = startDay + (fraction.coerceIn(0f, 1f) * dayRange).roundToLong()
        focusedDay = dates.minByOrNull { abs(it.toEpochDay() - targetDay) }?.toEpochDay()
    }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(modifier = Modifier.fillMaxWidth().height(226.dp)) {
            // The 26.dp bottom padding matches the date label row, so the 0 label lines up with
            // the canvas bottom.
            Column(
                modifier = Modifier
                    .width(47.dp)
                    .fillMaxHeight()
                    .padding(end = 7.dp, bottom = 26.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.End
            ) {
                (3 downTo 0).forEach { step ->
                    Text(
                        dashboardNumber((maxValue * step / 3).roundToLong(), language),
                        color = DashboardTheme.muted,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 1
                    )
                }
            }
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .testTag("dashboard-trend-chart")
                        .semantics {
                            // Only the first point per site and date is read, so a site with
                            // several segments reports just one value. A missing value is passed
                            // on as null.
                            contentDescription = focusedDate?.let { date ->
                                buildString {
                                    append(date.format(formatter))
                                    sites.forEach { site ->
                                        val value = points.firstOrNull { it.site == site && it.date == date }?.value
                                        append(", ")
                                        append(dashboardSiteName(site, language))
                                        append(' ')
                                        append(dashboardNumber(value, language))
                                    }
                                }
                            } ?: (dates.first().format(formatter) + " – " + dates.last().format(formatter))
                            customActions = listOf(
                                CustomAccessibilityAction(previousDateDescription) {
                                    val index = dates.indexOfFirst { it.toEpochDay() == focusedDay }
                                    // With nothing focused, "previous" starts at the last date. On
                                    // the first date it stays there.
                                    val target = if (index < 0) dates.lastIndex else (index - 1).coerceAtLeast(0)
                                    focusedDay = dates[target].toEpochDay()
                                    // Returning true reports the action as handled.
                                    true
                                },
                                CustomAccessibilityAction(nextDateDescription) {
                                    val index = dates.indexOfFirst { it.toEpochDay() == focusedDay }
                                    // With nothing focused, "next" starts at the first date. On
                                    // the last date it stays there.
                                    val target = if (index < 0) 0 else (index + 1).coerceAtMost(dates.lastIndex)
                                    focusedDay = dates[target].toEpochDay()
                                    true
                                }
                            )
                        }
                        .pointerInput(dates) {
                            detectTapGestures { offset ->
                                choose(offset.x / size.width.coerceAtLeast(1))
                            }
                        }
                        .pointerInput(dates) {
                            detectHorizontalDragGestures { change, _ ->
                                choose(change.position.x / size.width.coerceAtLeast(1))
                            }
                        }
                ) {
                    // A single date is centred. Otherwise a date halfway through the range lands
                    // at half the width.
                    fun xFor(date: LocalDate): Float =
                        if (dates.size == 1) size.width / 2
                        else (date.toEpochDay() - startDay).toFloat() / dayRange * size.width

                    // Canvas y grows downward, so 0 sits at the bottom and maxValue at the top.
                    fun yFor(value: Long): Float = size.height - (value / maxValue).toFloat() * size.height

                    // Gridlines sit under the same days as the date labels below.
                    labelDays.forEach { day ->
                        val x = xFor(day)
                        drawLine(
                            DashboardTheme.muted.copy(alpha = 0.25f),
                            Offset(x, 0f),
                            Offset(x, size.height),
                            strokeWidth = 1.dp.toPx()
                        )
                    }
                    seriesGroups.forEach { row ->
                        val color = DashboardTheme.siteColor(row.first().site)
                        // A path of one point would draw nothing, so a lone point is drawn as a
                        // dot.
                        if (row.size == 1) {
                            drawCircle(
                                color,
                                radius = 3.dp.toPx(),
                                center = Offset(xFor(row.first().date), yFor(row.first().value))
                            )
                        } else {
                            val path = Path()
                            row.forEachIndexed { index, point ->
                                val x = xFor(point.date)
                                val y = yFor(point.value)
                                if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                            }
                            drawPath(path, color, style = Stroke(width = 2.dp.toPx()))
                        }
                    }
                    focusedDate?.let { date ->
                        val x = xFor(date)
                        drawLine(
                            DashboardTheme.cyan,
                            Offset(x, 0f),
                            Offset(x, size.height),
                            strokeWidth = 1.dp.toPx()
                        )
                    }
                }
                // This 26.dp height must match the y-axis column's bottom padding.
                Row(
                    modifier = Modifier.fillMaxWidth().height(26.dp),
                    horizontalArrangement = if (labelDays.size == 1) Arrangement.Center else Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    labelDays.forEach { day ->
                        Text(
                            day.format(formatter),
                            color = DashboardTheme.muted,
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
        if (focusedDate != null) {
            Text(
                "⌖ " + focusedDate.format(formatter),
                color = DashboardTheme.cyan,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // The legend scrolls sideways so that many sites do not wrap or clip.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(vertical = 3.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            sites.forEach { site ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Box(
                        Modifier
                            .size(13.dp, 3.dp)
                            .background(DashboardTheme.siteColor(site), RoundedCornerShape(2.dp))
                    )
                    Text(
                        dashboardSiteName(site, language),
                        color = DashboardTheme.secondary,
                        fontSize = 12.sp
                    )
                    if (focusedDate != null) {
                        // As in the content description, only the first matching point per site is
                        // shown.
                        val point = points.firstOrNull { it.site == site && it.date == focusedDate }
                        Text(
                            dashboardNumber(point?.value, language),
                            color = DashboardTheme.ink,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
    }
}
