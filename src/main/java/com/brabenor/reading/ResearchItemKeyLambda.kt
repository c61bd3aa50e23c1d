/*
 * Turns an (index, entry) key function into an index-only one by looking up items[index].
 */
package com.brabenor.reading

private class ResearchItemKeyLambda(
    private val key: (index: Int, entry: Entry) -> Any,
    private val items: List<Entry>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
