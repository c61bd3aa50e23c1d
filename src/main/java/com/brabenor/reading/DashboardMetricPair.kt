/*
 * Adapts a String pair to DashboardMetric, passing first, then second, plus the modifier.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun DashboardMetricPair(item: Pair<String, String>, modifier: Modifier) =
    DashboardMetric(item.first, item.second, modifier)
