/*
 * Pairs a country with a nullable value; DashboardMapSite holds a list of these.
 */
package com.brabenor.reading

data class DashboardMapRegion(
    val country: String,
    val value: Long?
)
