/*
 * Breaks ties left by the previous comparator by comparing entry titles in ascending order.
 */
package com.brabenor.reading

import kotlin.comparisons.compareValues

internal class ThenByTitle<T>(val previous: Comparator<Entry>) : Comparator<Entry> {
    override fun compare(a: Entry, b: Entry) =
        previous.compare(a, b).takeIf { it != 0 } ?: compareValues(a.title, b.title)
}
