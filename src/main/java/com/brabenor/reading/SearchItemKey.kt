/*
 * Maps an index to key(index, entry); an out-of-range index throws.
 */
package com.brabenor.reading

class SearchItemKey(
    private val key: (Int, Entry) -> Any,
    private val items: List<Entry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
