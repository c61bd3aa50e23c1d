/*
 * Holds a start and end offset paired with a URL string.
 */
package com.brabenor.reading

internal data class InlineRange(
    val start: Int,
    val end: Int,
    val url: String,
)
