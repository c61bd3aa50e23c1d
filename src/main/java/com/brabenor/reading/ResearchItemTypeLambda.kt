package com.brabenor.reading

/**
 * Item content-type lookup that always returns null for every position.
 */
private class ResearchItemTypeLambda(
    private val items: List<Entry>
) : Function1<Int, Any?> {
    // No content type; the lookup only keeps the index checked.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
