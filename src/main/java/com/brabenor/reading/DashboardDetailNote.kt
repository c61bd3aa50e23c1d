/*
 * Shows one DashboardNote explaining that figures are totalled per calendar month from the first
 * month of data.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable

@Composable
internal fun DashboardDetailNote(labels: DashboardLabels) {
    DashboardNote(
        labels.t(
            zh = "按自然月汇总，从首个有记录月份开始；当前月截至统计日期。",
            en = "Independent calendar-month reports begin with the first month of data. The current month ends on the reporting date."
        )
    )
}
