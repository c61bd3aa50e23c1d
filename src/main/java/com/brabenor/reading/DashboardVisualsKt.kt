package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * This list sets the top-to-bottom order of site labels in the source flow.
 */
private val visualSiteOrder = listOf("asset", "union", "personal")

/**
 * Out-of-range input is clamped before scaling. For example, 0.456 gives "46%", 1.3 gives "100%"
 * and -0.2 gives "0%".
 */
fun dashboardProgress(value: Double): String =
    "${(value.coerceIn(0.0, 1.0) * 100).roundToInt()}%"

@Composable
fun DashboardChartPanel(
    title: String,
    period: String,
    background: Color,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val panelModifier = modifier
        .fillMaxWidth()
        .background(background, RoundedCornerShape(8.dp))
        .border(1.dp, DashboardTheme.line, RoundedCornerShape(8.dp))
        .padding(14.dp)
    Column(
        modifier = panelModifier,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = DashboardTheme.ink,
                lineHeight = 17.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // Padding before the border leaves an 8dp gap between the title and the period chip.
            Box(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .border(1.dp, DashboardTheme.line, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) {
                Text(text = period, color = DashboardTheme.muted, fontSize = 11.sp)
            }
        }
        content()
    }
}

@Composable
fun DashboardMetricRow(label: String, value: String, fillWidth: Float?) {
    val valueColor = DashboardTheme.ink
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text = label, color = DashboardTheme.muted, fontSize = 12.sp)
        Text(
            text = value,
            color = valueColor,
            fontFamily = FontFamily.Monospace,
            fontSize = 12.sp
        )
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .background(DashboardTheme.paper, RoundedCornerShape(6.dp))
            .border(1.dp, DashboardTheme.line, RoundedCornerShape(6.dp))
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(fillWidth ?: 0f)
                .height(8.dp)
                .background(DashboardTheme.cyan, RoundedCornerShape(6.dp))
        )
    }
}

@Composable
fun DashboardHorizontalSiteChart(
    sites: List<DashboardSite>,
    language: String,
    modifier: Modifier = Modifier
) {
    val maxSessions = remember(sites) { sites.maxOfOrNull { it.sessions }?.coerceAtLeast(1L) ?: 1L }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Sites are drawn largest first, so the top bar is always full width.
        for (site in sites.sortedByDescending { it.sessions }) {
            val fillWidth = (site.sessions.toFloat() / maxSessions.toFloat()).coerceIn(0f, 1f)
            val label = remember(site.hostname, language) { shortDashboardLabel(site.hostname, language) }
            val value = remember(site.sessions) { dashboardNumber(site.sessions, language) }
            DashboardMetricRow(label, value, fillWidth)
        }
    }
}

@Composable
fun DashboardCategoryChart(
    categories: List<DashboardCategory>,
    language: String,
    modifier: Modifier = Modifier
) {
    // This uses the same floor of 1 as the site chart, so a zero or empty maximum never divides by
    // zero.
    val maxSessions = remember(categories) { categories.maxOfOrNull { it.sessions }?.coerceAtLeast(1L) ?: 1L }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        // Categories keep the caller's order and are not sorted, unlike the site chart.
        for (category in categories) {
            val fillWidth = (category.sessions.toFloat() / maxSessions.toFloat()).coerceIn(0f, 1f)
            // Colors wrap around the palette. For example, index 7 with 5 colors picks colors[2].
            val color = dashboardChartColors[category.index % dashboardChartColors.size]
            val label = dashboardLabel(category.category, language)
            val value = dashboardNumber(category.sessions, language)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = label,
                        color = DashboardTheme.muted,
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier.weight(1f)
                    )
                    Text(
                        text = value,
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
                        .border(1.dp, DashboardTheme.line, RoundedCornerShape(6.dp))
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(fillWidth)
                            .height(7.dp)
                            .background(color, RoundedCornerShape(6.dp))
                    )
                }
            }
        }
    }
}

@Composable
fun DashboardSourceFlow(
    links: List<DashboardSourceLink>,
    selectedSource: String?,
    language: String,
    onSelect: (String?) -> Unit
) {
    // Sources grouped in first-seen order, then ordered by their total sessions, largest first.
    val groups = remember(links) {
        links.groupBy { it.source }.entries.sortedByDescending { entry -> entry.value.sumOf { it.sessions } }
    }
    // Only sites listed in visualSiteOrder get a label, in that fixed order, and each appears only
    // if some link uses it. Links to any other site still count toward source totals.
    val sites = remember(links) { visualSiteOrder.filter { site -> links.any { it.site == site } } }
    // Coercing to at least 1 keeps the divisions below from dividing by zero. An empty list or
    // all-zero sessions gives 1, so every bar is empty.
    val maxSessions = remember(links) { links.maxOfOrNull { it.sessions }?.coerceAtLeast(1L) ?: 1L }
    // This return comes after every remember call, so the remembered slots are the same on each
    // recomposition. Nothing is drawn when there are no known sites or no links.
    if (sites.isEmpty() || groups.isEmpty()) return

    // Taller rows when the system font is scaled up a lot.
    val rowHeight = if (LocalDensity.current.fontScale >= 1.45f) 82.dp else 48.dp
    // The flow is at least 180dp tall and otherwise grows by one row per source. For example, 5
    // sources × 48dp = 240dp, and 2 sources × 48dp = 96dp, which is raised to 180dp.
    val flowHeight = maxOf(180.dp, groups.size * rowHeight)
    Column(
        modifier = Modifier.fillMaxWidth().testTag("dashboard-source-flow"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The reset button exists only while a source is selected. Tapping it passes null to clear
        // the selection.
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
            // The site label column takes 32% of the width, and the bars take the rest after the
            // 8dp gap.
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
                        // A source's total can exceed maxSessions, because maxSessions is the
                        // largest single link rather than the largest source total, so the clamp
                        // caps the bar. For example, links of 30 and 50 with a max of 50 give 80 /
                        // 50 = 1.6, which draws as a full bar.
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
        // Detail rows appear only when the selected source matches a group, so a null or stale
        // selection shows nothing here.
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
