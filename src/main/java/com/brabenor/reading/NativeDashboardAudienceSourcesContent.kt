/*
 * Turns the report's source flows into links and draws them as a flow view, with one source
 * optionally highlighted, or shows an empty placeholder. An explanatory note is added in both
 * cases.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope

@Composable
internal fun ColumnScope.NativeDashboardAudienceSourcesContent(
    data: DashboardReport,
    labels: DashboardLabels,
    highlightedSource: String?,
    onSource: (String?) -> Unit
) {
    // Flows whose value is null are skipped entirely rather than drawn as zero.
    val links = data.sourceFlows.mapNotNull {
        it.value?.let { value -> DashboardSourceLink(it.source, it.siteID, value) }
    }
    if (links.isEmpty()) DashboardEmpty(labels) else DashboardSourceFlow(links, highlightedSource, labels.language, onSource)
    DashboardNote(labels.t("来源仅高亮关联；设备和事件仍为当前平台全量", "Source selection highlights connections. Device and event counts keep the current platform scope."))
}
