/*
 * Shows the detail view's empty state by passing labels straight to DashboardEmpty.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable

@Composable
internal fun DashboardDetailEmpty(labels: DashboardLabels) {
    DashboardEmpty(labels)
}
