/*
 * Renders the dashboard's content-language section as a ColumnScope extension. Report rows become
 * matrix cells, or an empty state shows when there are none. An optional platform-wide totals
 * chart can follow the matrix, and a closing note always renders.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class DashboardContentPanel(
    private val data: DashboardReport,
    private val labels: DashboardLabels,
    private val language: String,
    private val showTotals: Boolean,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        val cells = data.languageRows.map {
            DashboardLanguageCell(
                site = it.siteID,
                section = it.section,
                title = if (it.section == null) dashboardSiteName(it.siteID, labels.language) else labels.section(it.section, it.title),
                language = it.language,
                value = it.value,
            )
        }
        if (cells.isEmpty()) {
            DashboardEmpty(labels)
        } else {
            DashboardLanguageMatrix(cells, language, labels.language)
            // Totals need both the flag and non-empty data. Because they sit inside the else
            // branch, they never show when there are no rows, even if totals exist.
            if (showTotals && data.languageTotals.isNotEmpty()) {
                Text(labels.t("平台内容语言全量", "Platform-wide content languages"), color = DashboardTheme.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                DashboardNote(labels.t("语言全量来自独立报表，不代表所选栏目的语言数量。", "Language totals come from a separate report and do not represent the selected section."))
                DashboardBars(data.languageTotals.map { labels.languageName(it.language) to it.value }, labels)
            }
        }
        // This note is outside the if/else, so it appears under both the empty state and the
        // matrix.
        DashboardNote(labels.t(
            "无语言前缀或未识别路径单列，不代表访客语言",
            "Unrecognized or unprefixed paths are grouped separately. These are content languages.",
        ))
    }
}
