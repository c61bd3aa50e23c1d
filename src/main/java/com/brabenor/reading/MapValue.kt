package com.brabenor.reading

/**
 * A null count reads as null through value(site), yet hasPositiveValue treats it as zero.
 */
private data class MapValue(
    val siteID: String,
    val siteName: String,
    val count: Long?
)
