/*
 * Count for one site within a MapRow, and count may be null.
 */
package com.brabenor.reading

internal data class MapValue(
    val siteID: String,
    val siteName: String,
    val count: Long?
)
