/*
 * Renders the dashboard's keep-trend card: a label, a title and a detail line computed from the
 * report's days, and a sparkline of the same days. The days are sorted by day and remembered per
 * report.days, so the text and the sparkline see the same order. The system font scale picks
 * between a stacked column with a full-width sparkline and a row with a fixed-size compact
 * sparkline. Both branches carry the same test tag, so tests find the card in either layout.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sqrt

private val visualLanguageOrder = listOf("zh", "en", "ja", "ko", "th", "vi", "id", "other")

@Composable
internal fun DashboardCadenceCard(report: DashboardReport, language: String) {
    // Days are sorted once per report so the title, detail and sparkline all read them in day
    // order.
    val days = remember(report.days) { report.days.sortedBy { it.day } }
    // Title and detail are recomputed on every recomposition from the remembered list, because
    // only the sort is cached.
    val title = dashboardCadenceTitle(days, language)
    val detail = dashboardCadenceDetail(days, language)
    // fontScale follows the user's text-size setting, so 1.6 or above picks the stacked layout,
    // while 1.3, for example, keeps the row.
    val fontScale = LocalDensity.current.fontScale
    // At very large font scales the text and the sparkline are stacked, giving the sparkline the
    // full width and the text room to wrap.
    if (fontScale >= 1.6f) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("dashboard-cadence-card"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The stacked label drops the 30-day range that the row label shows.
                Text(localized(language, "保留趋势", "Keep Trend", "保持トレンド", "유지 추세", "แนวโน้มการเก็บ", "Xu hướng lưu giữ", "Tren Simpan"), color = DashboardTheme.muted, fontSize = 10.sp)
                Text(title, color = DashboardTheme.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text(detail, color = DashboardTheme.secondary, fontSize = 10.sp)
            }
            // Here the sparkline spans the full card width at 28dp high with non-compact styling.
            DashboardTrendSparkline(
                days = days,
                Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                compact = false,
                sparklineDescription = dashboardSparklineDescription(days, language),
            )
        }
    } else {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("dashboard-cadence-card"),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weight 1 the text column takes all the width left after the 148dp sparkline and
            // the 10dp gap.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(localized(language, "保留趋势（30 天）", "Keep Trend (30 days)", "保持トレンド（30日）", "유지 추세(30일)", "แนวโน้มการเก็บ (30 วัน)", "Xu hướng lưu giữ (30 ngày)", "Tren Simpan (30 Hari)"), color = DashboardTheme.muted, fontSize = 10.sp)
                Text(title, color = DashboardTheme.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text(detail, color = DashboardTheme.secondary, fontSize = 10.sp)
            }
            // The fixed 148 by 42dp size keeps the sparkline the same width whatever the text
            // length. Its description is built from the same sorted days, so it matches what is
            // drawn.
            DashboardTrendSparkline(
                days = days,
                Modifier
                    .width(148.dp)
                    .height(42.dp),
                compact = true,
                sparklineDescription = dashboardSparklineDescription(days, language),
            )
        }
    }
}
