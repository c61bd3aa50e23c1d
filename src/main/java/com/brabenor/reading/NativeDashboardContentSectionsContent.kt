/*
 * Builds content tiles from the report's sections and shows them as a treemap, followed by an
 * action that opens the full section records. An empty placeholder appears when no section has a
 * view count, and a grouping note follows in every case.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.NativeDashboardContentSectionsContent(
    data: DashboardReport,
    labels: DashboardLabels,
    title: String,
    onTile: (DashboardContentTile) -> Unit,
    onRecords: () -> Unit
) {
    // Sections with null views are left out, so both the treemap and the record count cover only
    // sections that have a value.
    val tiles = data.sections.mapNotNull { section ->
        section.views?.let {
            DashboardContentTile(section.siteID, section.section, labels.section(section.section, section.title), it)
        }
    }
    if (tiles.isEmpty()) DashboardEmpty(labels) else {
        DashboardTreemap(tiles, title, labels.language, onTile)
        // The label ends with the tile count. For example, three tiles give the English text
        // followed by " · " and 3 formatted by labels.number.
        DashboardAction(
            labels.t("完整栏目明细", "All section records") + " · ${labels.number(tiles.size.toLong())}",
            "dashboard-sections",
            onRecords
        )
    }
    DashboardNote(labels.t("按平台与一级栏目归组，当前数据不提供单篇文章排行", "Grouped by platform and top-level section. Individual articles are not ranked."))
}
