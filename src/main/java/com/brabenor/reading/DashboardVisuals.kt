/*
 * Draws three Compose dashboard visuals from prepared lists: a date trend chart with a focusable
 * date, a heat grid of sections by language, and a ranked bar list of traffic sources that can
 * expand into per-site rows. Each visual derives its domain, order and scale in remember blocks
 * keyed on its input list, so these are recomputed only when that list changes. The trend chart
 * owns its focused day in saveable state and changes it from taps, horizontal drags and
 * accessibility actions. The source flow keeps no selection of its own: it reports clicks through
 * onSelect and draws the highlight from the selectedSource it receives back. The two order lists
 * at the top decide which sites and languages appear and in what order.
 */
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
import androidx.compose.ui.BiasAlignment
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
import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.sqrt
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import kotlin.math.roundToInt

/**
 * Fixed site order for the source flow's label column; a site not in this list never gets a label
 * there.
 */
private val visualSiteOrder = listOf("asset", "union", "personal")
/**
 * Column order for the language matrix; a cell whose language is not listed here gets no column
 * and is never drawn.
 */
private val visualLanguageOrder = listOf("zh", "en", "ja", "ko", "th", "vi", "id", "other")

/**
 * Plots one line per site and segment over a date axis whose span runs from the earliest to the
 * latest date. Focusing a date draws a marker, adds a caption and shows per-site values in the
 * legend.
 */
@Composable
fun DashboardTrendChart(points: List<DashboardChartPoint>, sites: List<String>, language: String) {
    // Nothing is drawn for an empty list. The first() and last() calls on dates below rely on
    // there being at least one point.
    if (points.isEmpty()) return
    // Distinct sorted dates form the x domain. They are also the steps the accessibility actions
    // move through.
    val dates = remember(points) { points.map { it.date }.distinct().sorted() }
    // One series per site and segment pair, sorted by date so its path runs left to right. Colour
    // is taken from the site only, so the segments of one site share a colour.
    val seriesGroups = remember(points) {
        points.groupBy { it.site to it.segment }.values.map { row -> row.sortedBy { it.date } }
    }
    val startDay = dates.first().toEpochDay()
    // The span in days is clamped to at least 1, so the divisions by dayRange never divide by
    // zero. With a single date the span is 1, and xFor and the label bias handle that case
    // separately.
    val dayRange = (dates.last().toEpochDay() - startDay).coerceAtLeast(1L)
    // Top of the value axis, with a little headroom above the highest point.
    val maxValue = points.maxOf { it.value } + 3.0
    // Labels fall at 0, 1/3, 2/3 and the end of the span, using integer division. For example,
    // startDay 100 and dayRange 10 give days 100, 103, 106 and 110. With dayRange 1 this gives
    // 100, 100, 100 and 101, which distinct reduces to two labels.
    val labelDays = remember(dates, startDay, dayRange) {
        if (dates.size == 1) dates
        else (0..3).map { LocalDate.ofEpochDay(startDay + dayRange * it / 3) }.distinct()
    }
    // A month-day pattern fitted to the locale, with digits in the locale's style. It is rebuilt
    // only when language changes.
    val formatter = remember(language) {
        val locale = Locale.forLanguageTag(language)
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(locale, "MMdd"),
            locale
        ).withDecimalStyle(DecimalStyle.of(locale))
    }
    // Stored as an epoch day so rememberSaveable can keep it across recreation; null means no date
    // is focused.
    var focusedDay by rememberSaveable { mutableStateOf<Long?>(null) }
    // Becomes null when the saved day is not among the current dates, which hides the marker,
    // caption and legend values.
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
        // For example, fraction 0.5 with startDay 100 and dayRange 10 targets day 105, and the
        // nearest real date is focused. minByOrNull keeps the first of equally near dates, so a
        // tie goes to the earlier date.
        val targetDay = startDay + (fraction.coerceIn(0f, 1f) * dayRange).roundToLong()
        focusedDay = dates.minByOrNull { abs(it.toEpochDay() - targetDay) }?.toEpochDay()
    }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(modifier = Modifier.fillMaxWidth().height(226.dp)) {
            // Four axis values from maxValue down to 0, spaced with SpaceBetween; for example,
            // maxValue 33 gives 33, 22, 11 and 0. The 26dp bottom padding equals the height of the
            // date label box under the canvas, so the top and bottom labels line up with the
            // plot's edges.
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
                            // When a date is focused, the description reads that date followed by
                            // each site's name and value. Otherwise it reads the date span.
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
                            // The actions step focus through dates. With nothing focused, Previous
                            // jumps to the last date and Next to the first. At either end the
                            // index is clamped, so focus stays put. Returning true reports the
                            // action as handled.
                            customActions = listOf(
                                CustomAccessibilityAction(previousDateDescription) {
                                    val index = dates.indexOfFirst { it.toEpochDay() == focusedDay }
                                    val target = if (index < 0) dates.lastIndex else (index - 1).coerceAtLeast(0)
                                    focusedDay = dates[target].toEpochDay()
                                    true
                                },
                                CustomAccessibilityAction(nextDateDescription) {
                                    val index = dates.indexOfFirst { it.toEpochDay() == focusedDay }
                                    val target = if (index < 0) 0 else (index + 1).coerceAtMost(dates.lastIndex)
                                    focusedDay = dates[target].toEpochDay()
                                    true
                                }
                            )
                        }
                        .pointerInput(dates) {
                            // Both gesture blocks are keyed on dates, so they restart when the
                            // dates change. The width is clamped to 1 so the fraction never
                            // divides by zero.
                            detectTapGestures { offset ->
                                choose(offset.x / size.width.coerceAtLeast(1))
                            }
                        }
                        .pointerInput(dates) {
                            // Refocuses on every drag step, so the marker follows the finger to
                            // the nearest date.
                            detectHorizontalDragGestures { change, _ ->
                                choose(change.position.x / size.width.coerceAtLeast(1))
                            }
                        }
                ) {
                    // A single date is centred. Otherwise the position is linear in days: a date
                    // halfway through the span lands at half the width.
                    fun xFor(date: LocalDate): Float =
                        if (dates.size == 1) size.width / 2
                        else (date.toEpochDay() - startDay).toFloat() / dayRange * size.width

                    // 0 maps to the bottom and maxValue to the top. Because of the +3 headroom,
                    // the highest point sits below the top; for example, value 30 with maxValue 33
                    // lands about 9% below the top.
                    fun yFor(value: Long): Float = size.height - (value / maxValue).toFloat() * size.height

                    // Faint gridlines at the label days, at the same fractions the text labels
                    // below use.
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
                        // A series with one point cannot form a line, so it is drawn as a dot.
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
                                // The first point starts the path and each later point connects to
                                // the one before it.
                                if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                            }
                            drawPath(path, color, style = Stroke(width = 2.dp.toPx()))
                        }
                    }
                    // Drawn after the series so the focus line lies on top of them.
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
                Box(
                    modifier = Modifier.fillMaxWidth().height(26.dp)
                ) {
                    labelDays.forEach { day ->
                        // Each label sits at its day's position, matching its gridline.
                        val bias = if (dates.size == 1) 0f else 2f * (day.toEpochDay() - startDay) / dayRange - 1f
                        Text(
                            day.format(formatter),
                            modifier = Modifier.align(BiasAlignment(bias, 0f)),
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
        // The legend scrolls sideways so many sites do not overflow. It follows the order of sites
        // as passed in, not visualSiteOrder.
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
                    // Shows the value of the first point for this site on the focused date; a
                    // missing point passes null to dashboardNumber.
                    if (focusedDate != null) {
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

/**
 * Lays out a grid with one row per site and section pair and one column per listed language found
 * in cells. Each cell is tinted in its site's colour by its value's share of the largest value.
 * The selectedLanguage column gets a cyan header and bordered cells. The grid holds no state and
 * scrolls horizontally as a whole.
 */
@Composable
internal fun DashboardLanguageMatrix(
    cells: List<DashboardLanguageCell>,
    selectedLanguage: String,
    language: String,
) {
    val languages = remember(cells) {
        visualLanguageOrder.filter { code -> cells.any { it.language == code } }
    }
    val groupedCells = remember(cells) {
        cells.groupBy { it.site to it.section }
    }
    val maxValue = remember(cells) {
        // The largest non-null value, at least 1, so the intensity division never divides by zero.
        // When no cell has a value, it is 1.
        cells.mapNotNull { it.value }.maxOrNull()?.coerceAtLeast(1L) ?: 1L
    }
    val fontScale = LocalDensity.current.fontScale
    // Labels get more room at large font scales. Cells grow with fontScale but never shrink below
    // 44dp.
    val labelWidth = if (fontScale >= 1.45f) 180.dp else 112.dp
    val cellWidth = (44f * fontScale.coerceAtLeast(1f)).dp
    val otherLabel = localized(language, "其他", "Other", "その他", "기타", "อื่น ๆ", "Khác", "Lainnya")

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("dashboard-language-matrix")
            .horizontalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Spacer(Modifier.width(labelWidth))
            languages.forEach { code ->
                Box(
                    modifier = Modifier
                        .width(cellWidth)
                        .heightIn(min = 26.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (code == "other") otherLabel else code.uppercase(),
                        color = if (selectedLanguage == code) DashboardTheme.cyan else DashboardTheme.secondary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }
        // Rows come in the first-seen order of their site and section pair, because groupBy keeps
        // insertion order. The first cell of each row supplies the title and site for its label.
        groupedCells.forEach { (_, row) ->
            val sample = row.first()
            // If a row holds more than one cell for a language, associateBy keeps the last one.
            val cellsByLanguage = remember(row) { row.associateBy { it.language } }
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.width(labelWidth),
                    verticalArrangement = Arrangement.spacedBy(1.dp),
                ) {
                    Text(
                        text = sample.title,
                        color = DashboardTheme.ink,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = if (fontScale >= 1.45f) Int.MAX_VALUE else 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The site name is shown under the title only for rows that have a section.
                    if (sample.section != null) {
                        Text(
                            text = dashboardSiteName(sample.site, language),
                            color = DashboardTheme.muted,
                            fontSize = 10.sp,
                        )
                    }
                }
                languages.forEach { code ->
                    val cell = cellsByLanguage[code]
                    // Tint strength grows with the square root of the value relative to the largest one.
                    val intensity = cell?.value?.let { sqrt(it.toFloat() / maxValue.toFloat()) * 0.25f + 0.07f } ?: 0.04f
                    val shape = RoundedCornerShape(4.dp)
                    // Uses the name from supportedLanguages, or the Other label when the code has
                    // none there.
                    val cellDescription = "${sample.title}, ${supportedLanguages[code] ?: otherLabel}"
                    val formattedValue = dashboardNumber(cell?.value, language)
                    val cellModifier = Modifier
                        .width(cellWidth)
                        .heightIn(min = 36.dp)
                        .background(DashboardTheme.siteColor(sample.site).copy(alpha = intensity), shape)
                        .then(
                            if (selectedLanguage == code) {
                                Modifier.border(1.dp, DashboardTheme.cyan.copy(alpha = 0.85f), shape)
                            } else {
                                Modifier
                            },
                        )
                        .semantics(mergeDescendants = false) {
                            contentDescription = cellDescription
                            stateDescription = formattedValue
                        }
                    Box(
                        modifier = cellModifier.padding(horizontal = 4.dp, vertical = 6.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = formattedValue,
                            color = if (cell?.value == null) DashboardTheme.muted else DashboardTheme.ink,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily.Monospace,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Ranks sources by total sessions as bars scaled to the leading source, next to a column of site
 * labels. Clicking a row passes that source to onSelect. A clear button, shown while a source is
 * selected, passes null. When the selected source matches a group, its links are listed below with
 * site and sessions.
 */
@Composable
fun DashboardSourceFlow(
    links: List<DashboardSourceLink>,
    selectedSource: String?,
    language: String,
    onSelect: (String?) -> Unit
) {
    // Sources grouped in first-seen order, then ordered by their total sessions, largest first.
    val groups = remember(links) {
        // sortedByDescending is stable, so sources with equal totals keep their first-seen order.
        links.groupBy { it.source }.entries.sortedByDescending { entry -> entry.value.sumOf { it.sessions } }
    }
    // Only these sites get labels, evenly spaced in their own column and independent of the source
    // rows.
    val sites = remember(links) { visualSiteOrder.filter { site -> links.any { it.site == site } } }
    // The largest source total, clamped to at least 1 so the bar fraction never divides by zero.
    val maxSessions = remember(links) { groups.maxOfOrNull { group -> group.value.sumOf { it.sessions } }?.coerceAtLeast(1L) ?: 1L }
    // Returns only after the remember calls, so they run on every composition.
    if (sites.isEmpty() || groups.isEmpty()) return

    // Taller rows when the system font is scaled up a lot.
    val rowHeight = if (LocalDensity.current.fontScale >= 1.45f) 82.dp else 48.dp
    // Height grows with the number of sources and is at least 180dp; for example, five sources at
    // 48dp give 240dp.
    val flowHeight = maxOf(180.dp, groups.size * rowHeight)
    Column(
        modifier = Modifier.fillMaxWidth().testTag("dashboard-source-flow"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Shown only while a source is selected; clicking it clears the selection through
        // onSelect(null).
        if (selectedSource != null) {
            OutlinedButton(
                onClick = { onSelect(null) },
                colors = ButtonDefaults.outlinedButtonColors(contentColor = DashboardTheme.cyan)
            ) {
                Text(
                    localized(
                        language,
                        "\u663e\u793a\u5168\u90e8\u6765\u6e90",
                        "Show all sources",
                        "\u3059\u3079\u3066\u306e\u6d41\u5165\u5143\u3092\u8868\u793a",
                        "\ubaa8\ub4e0 \uc720\uc785 \uacbd\ub85c \ud45c\uc2dc",
                        "\u0e41\u0e2a\u0e14\u0e07\u0e41\u0e2b\u0e25\u0e48\u0e07\u0e17\u0e35\u0e48\u0e21\u0e32\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14",
                        "Hi\u1ec3n th\u1ecb m\u1ecdi ngu\u1ed3n",
                        "Tampilkan semua sumber"
                    )
                )
            }
        }
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().height(flowHeight)) {
            // The site label column takes 32% of the available width, and the bars share the rest.
            val labelWidth = maxWidth * 0.32f
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Column(
                    modifier = Modifier.width(labelWidth).fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceEvenly
                ) {
                    for (site in sites) {
                        Text(
                            text = dashboardSiteName(site, language),
                            color = DashboardTheme.muted,
                            fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    for ((source, sourceLinks) in groups) {
                        val sessions = sourceLinks.sumOf { it.sessions }
                        // maxSessions is the largest source total, so only the leading source
                        // fills its bar.
                        val fillWidth = (sessions.toFloat() / maxSessions.toFloat()).coerceIn(0f, 1f)
                        val barColor = if (source == selectedSource) DashboardTheme.cyan else DashboardTheme.line
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(rowHeight)
                                .clickable { onSelect(source) },
                            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = source,
                                    color = DashboardTheme.ink,
                                    fontSize = 11.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    modifier = Modifier.weight(1f)
                                )
                                Text(
                                    text = dashboardNumber(sessions, language),
                                    color = DashboardTheme.ink,
                                    fontFamily = FontFamily.Monospace,
                                    fontSize = 11.sp
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(7.dp)
                                    .background(DashboardTheme.paper, RoundedCornerShape(6.dp))
                            ) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth(fillWidth)
                                        .height(7.dp)
                                        .background(barColor, RoundedCornerShape(6.dp))
                                )
                            }
                        }
                    }
                }
            }
        }
        // Lists every link of the selected source in its original order. When selectedSource
        // matches no group, nothing is listed, though the clear button still shows.
        val selectedLinks = groups.firstOrNull { it.key == selectedSource }?.value
        if (selectedLinks != null) {
            for (link in selectedLinks) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = dashboardSiteName(link.site, language),
                        color = DashboardTheme.ink,
                        fontSize = 12.sp
                    )
                    Text(
                        text = dashboardNumber(link.sessions, language),
                        color = DashboardTheme.ink,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}
