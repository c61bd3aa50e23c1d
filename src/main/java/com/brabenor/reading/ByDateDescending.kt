/*
 * Orders entries newest first by swapping the arguments to compareValues.
 */
package com.brabenor.reading

import kotlin.comparisons.compareValues

internal class ByDateDescending<T> : Comparator<Entry> {
    override fun compare(a: Entry, b: Entry) = compareValues(b.date, a.date)
}
