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
internal fun DashboardLanguageMatrix(
    cells: List<DashboardLanguageCell>,
    selectedLanguage: String,
    language: String,
) {
    val languages = remember(cells) {
        // Columns follow visualLanguageOrder and appear only for codes present in cells. A cell
        // whose language is not in that list never gets a column.
        visualLanguageOrder.filter { code -> cells.any { it.language == code } }
    }
    val groupedCells = remember(cells) {
        // One row per site and section pair, in first-appearance order. The row label comes from
        // the first cell of each group.
        cells.groupBy { it.site to it.section }
    }
    val maxValue = remember(cells) {
        // Coercing to at least 1 keeps the intensity division finite; with no values, or only
        // zeros, the divisor is 1.
        cells.mapNotNull { it.value }.maxOrNull()?.coerceAtLeast(1L) ?: 1L
    }
    val fontScale = LocalDensity.current.fontScale
    // Large font scales get a wider label column, and titles are no longer clipped to two lines.
    val labelWidth = if (fontScale >= 1.45f) 180.dp else 112.dp
    // Cells grow linearly with font scale but never shrink below 44dp, e.g. a scale of 1.3 gives
    // 57.2dp.
    val cellWidth = (44f * fontScale.coerceAtLeast(1f)).dp
    val otherLabel = localized(language, "其他", "Other", "その他", "기타", "อื่น ๆ", "Khác", "Lainnya")

    // Widths are fixed rather than weighted, so the matrix can exceed the screen and scrolls
    // horizontally instead.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("dashboard-language-matrix")
            .horizontalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The header uses the same 5dp spacing and widths as the data rows, so labels line up with
        // their columns.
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
        groupedCells.forEach { (_, row) ->
            val sample = row.first()
            // If a row holds two cells for one language, associateBy keeps the last one.
            val valuesByLanguage = remember(row) { row.associateBy { it.language } }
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
                    // The site name is shown under the title only when the row has a section.
                    if (sample.section != null) {
                        Text(
                            text = dashboardSiteName(sample.site, language),
                            color = DashboardTheme.muted,
                            fontSize = 10.sp,
                        )
                    }
                }
                // Worked example: a value of 25 with a max of 100 gives sqrt(0.25) × 0.25 + 0.07 =
                // 0.195 alpha. The range is 0.07 to 0.32 for present values, and a missing cell
                // gets a flat 0.04 so it stays visibly fainter.
                languages.forEach { code ->
                    val cell = valuesByLanguage[code]
                    // Tint strength grows with the square root of the value relative to the largest one.
                    val intensity = cell?.value?.let { sqrt(it.toFloat() / maxValue.toFloat()) * 0.25f + 0.07f } ?: 0.04f
                    val shape = RoundedCornerShape(4.dp)
                    // Codes missing from supportedLanguages are announced as the localized "Other"
                    // label.
                    val cellDescription = "${sample.title}, ${supportedLanguages[code] ?: otherLabel}"
                    val formattedValue = dashboardNumber(cell?.value, language)
                    val cellModifier = Modifier
                        .width(cellWidth)
                        .heightIn(min = 36.dp)
                        .background(DashboardTheme.siteColor(sample.site).copy(alpha = intensity), shape)
                        .then(
                            if (selectedLanguage == code) {
                                // The border marks every cell in the selected language's column.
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

@Composable
internal fun DashboardCadenceCard(report: DashboardReport, language: String) {
    // Days are sorted once per report so the title, detail and sparkline all read them in day
    // order.
    val days = remember(report.days) { report.days.sortedBy { it.day } }
    val title = dashboardCadenceTitle(days, language)
    val detail = dashboardCadenceDetail(days, language)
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
                Text(localized(language, "保留趋势", "Keep Trend", "保持トレンド", "유지 추세", "แนวโน้มการเก็บ", "Xu hướng lưu giữ", "Tren Simpan"), color = DashboardTheme.muted, fontSize = 10.sp)
                Text(title, color = DashboardTheme.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text(detail, color = DashboardTheme.secondary, fontSize = 10.sp)
            }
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
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(localized(language, "保留趋势（30 天）", "Keep Trend (30 days)", "保持トレンド（30日）", "유지 추세(30일)", "แนวโน้มการเก็บ (30 วัน)", "Xu hướng lưu giữ (30 ngày)", "Tren Simpan (30 Hari)"), color = DashboardTheme.muted, fontSize = 10.sp)
                Text(title, color = DashboardTheme.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text(detail, color = DashboardTheme.secondary, fontSize = 10.sp)
            }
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
