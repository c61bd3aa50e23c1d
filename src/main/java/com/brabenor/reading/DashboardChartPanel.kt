/*
 * Compose building blocks for a reading dashboard: a bordered, titled panel that hosts any chart
 * content, plus bar rows and two bar charts for sites and categories. Both charts scale each bar
 * against the largest session count in their list. That maximum is floored at 1, so an empty list
 * or all-zero counts gives zero-width bars instead of a division by zero. The site chart sorts by
 * sessions and caches its text per site. The category chart keeps input order and colours bars
 * from the shared palette.
 */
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

private val visualSiteOrder = listOf("asset", "union", "personal")

/**
 * The fraction is clamped before scaling, so 0.423 gives "42%", 1.7 gives "100%" and -0.2 gives
 * "0%". A NaN input passes through coerceIn unchanged, and roundToInt then throws.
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
    // The caller's modifier is applied first, so its size and placement act outside the panel.
    // Background and border share the 8dp radius. The padding comes after the border, so content
    // sits inside it.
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
            // The period chip is pushed to the far end by SpaceBetween. Its start padding keeps a
            // gap when the title wraps to its two-line limit.
            Box(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .border(1.dp, DashboardTheme.line, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) {
                Text(text = period, color = DashboardTheme.muted, fontSize = 11.sp)
            }
        }
        // Caller content is laid out below the header, with 12dp from the Column's spacing.
        content()
    }
}

@Composable
fun DashboardMetricRow(label: String, value: String, fillWidth: Float?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text = label, color = DashboardTheme.muted, fontSize = 12.sp)
        Text(
            text = value,
            color = DashboardTheme.ink,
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
    // Keyed on the list, so the maximum is recomputed only when the list changes. Sessions [40,
    // 10] give a maximum of 40 and bars of 1.0 and 0.25; [0, 0] gives a maximum of 1 and two empty
    // bars.
    val maxSessions = remember(sites) { sites.maxOfOrNull { it.sessions }?.coerceAtLeast(1L) ?: 1L }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Sorting returns a new list, so the largest bar is drawn first and the caller's list is
        // untouched.
        for (site in sites.sortedByDescending { it.sessions }) {
            val fillWidth = (site.sessions.toFloat() / maxSessions.toFloat()).coerceIn(0f, 1f)
            // remember inside the loop is positional, so the hostname and language keys make it
            // recompute when a different site lands in this slot after re-sorting.
            val label = remember(site.hostname, language) { shortDashboardLabel(site.hostname, language) }
            val value = remember(site.sessions, language) { dashboardNumber(site.sessions, language) }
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
    val maxSessions = remember(categories) { categories.maxOfOrNull { it.sessions }?.coerceAtLeast(1L) ?: 1L }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        for (category in categories) {
            val fillWidth = (category.sessions.toFloat() / maxSessions.toFloat()).coerceIn(0f, 1f)
            // The index wraps around the palette; with five colours, index 7 takes the colour at
            // position 2.
            val color = dashboardChartColors[category.index % dashboardChartColors.size]
            // Unlike the site chart, label and value are rebuilt on every recomposition.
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
                    // Same track-and-fill drawing as DashboardMetricRow, but 7dp tall and in the
                    // category's colour.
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

