/*
 * Builds each lazy-list item key by passing the index and its item to key.
 */
package com.brabenor.reading

private class PlaylistItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(index, items[index])
}
