package com.brabenor.reading

// Yields no value for any entry.
internal object SavedListRowsMapper : (Entry) -> Nothing? {
    /**
     * Nothing? admits only null, whatever entry arrives.
     */
    override fun invoke(it: Entry): Nothing? = null
}
