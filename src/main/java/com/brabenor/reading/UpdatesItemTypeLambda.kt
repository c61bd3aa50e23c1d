package com.brabenor.reading

class UpdatesItemTypeLambda<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items have no content type; the lookup still checks the index.
        items[index]
        // null is the content type Compose assumes when none is given.
        return null
    }
}
