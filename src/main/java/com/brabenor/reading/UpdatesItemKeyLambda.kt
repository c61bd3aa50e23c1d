/*
 * Builds the key for an index from the index and its item.
 */
package com.brabenor.reading

class UpdatesItemKeyLambda<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
