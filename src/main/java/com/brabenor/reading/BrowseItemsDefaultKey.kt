/*
 * Item function that returns null for every item it receives.
 */
package com.brabenor.reading

object BrowseItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
