/*
 * Data class holding the entries, locale and terms a search was run with.
 */
package com.brabenor.reading

internal data class ReaderSearchRequest(
    val entries: List<Entry>,
    val locale: String,
    val terms: String,
)
