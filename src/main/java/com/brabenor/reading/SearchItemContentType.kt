package com.brabenor.reading

/**
 * Null content type for every valid index; invalid indexes still throw.
 */
class SearchItemContentType(
    private val items: List<Entry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup only checks the index; every row shares the same content type.
        items[index]
        return null
    }
}
