/*
 * Renders the detail view's introduction as a column of four explanatory paragraphs, spaced 16 dp
 * apart. The paragraphs explain how the snapshot's figures are defined: period, time zone, user
 * totals, engagement rate, languages, sources and the map.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun DashboardDetailIntro(labels: DashboardLabels) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Each zh/en pair goes through labels.t, and the results are shown in list order. Adding a
        // paragraph only needs another entry here.
        listOf(
            labels.t(
                zh = "本页使用北京或香港发布的同一口径 GA4 统计快照。统计周期和时区随快照提供。",
                en = "This view reads the regional GA4 snapshot using the same reporting definitions. The reporting period and time zone come from the snapshot."
            ),
            labels.t(
                zh = "各平台活跃用户相加，未跨平台去重；互动率由感兴趣会话除以访问会话。",
                en = "Active users are added across platforms without deduplication. Engagement rate divides engaged sessions by sessions."
            ),
            labels.t(
                zh = "内容语言按页面路径识别。访问来源按会话汇总，设备及地区按活跃用户分项展示。",
                en = "Content language comes from page paths. Sources use sessions. Devices and regions report active users."
            ),
            labels.t(
                zh = "地图显示国家或地区汇总。没有可定位位置的分项保留在列表中。",
                en = "The map shows regional aggregates. Rows with no geographic position remain in the list."
            )
        ).forEach {
            // Every paragraph shares the ink color, 15 sp size and 22 sp line height, so the
            // column reads as one block of text.
            Text(
                text = it,
                color = DashboardTheme.ink,
                fontSize = 15.sp,
                lineHeight = 22.sp
            )
        }
    }
}
