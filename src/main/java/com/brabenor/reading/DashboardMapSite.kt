/*
 * Groups a site's id, name and domain with its per-country region values.
 */
package com.brabenor.reading

data class DashboardMapSite(
    val id: String,
    val name: String,
    val domain: String,
    val regions: List<DashboardMapRegion>
)
