/*
 * Pairs a site, optional section and title with one language's nullable value.
 */
package com.brabenor.reading

data class DashboardLanguageCell(
    val site: String,
    val section: String?,
    val title: String,
    val language: String,
    val value: Long?
)
