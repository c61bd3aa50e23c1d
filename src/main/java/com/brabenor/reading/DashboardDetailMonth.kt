/*
 * Renders one month's detail block, with each part stacked 12 dp apart. It starts with
 * DashboardMonthRow's summary and then three metric tiles. A note on average engagement per
 * session and a closing divider follow.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun DashboardDetailMonth(month: DashboardReport.Month, labels: DashboardLabels) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        DashboardMonthRow(month, labels)
        // Each tile gets weight 1f, so the three split the row width equally with 6 dp gaps.
        // Counts use labels.number and the rate uses labels.percentage.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            DashboardInline(
                labels.t("感兴趣会话", "Engaged sessions"),
                labels.number(month.metrics.engagedSessions),
                Modifier.weight(1f)
            )
            DashboardInline(
                labels.t("互动率", "Engagement rate"),
                labels.percentage(month.metrics.engagementRate),
                Modifier.weight(1f)
            )
            DashboardInline(
                labels.t("总事件", "Total events"),
                labels.number(month.metrics.events),
                Modifier.weight(1f)
            )
        }
        // The note joins the localized caption, one space, and labels.decimal's rendering of the
        // average seconds with the localized seconds unit.
        DashboardNote(
            labels.t("每次访问平均互动", "Average engagement per session") + " " +
                labels.decimal(month.metrics.averageEngagementSeconds, labels.t("秒", "s"))
        )
        // The divider is drawn last in the column, below this month's note.
        DashboardDivider()
    }
}
