/*
 * Bundles a loaded snapshot with its host and its cached and fallback flags.
 */
package com.brabenor.reading

data class DashboardLoadResult(
    val snapshot: DashboardSnapshot,
    val host: String,
    val cached: Boolean,
    val fallback: Boolean
)
