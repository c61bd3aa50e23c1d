/*
 * Pairs one entry with an open callback, so invoking it opens that entry.
 */
package com.brabenor.reading

class BrowseEntryOpenAction(
    private val onOpen: (Entry) -> Unit,
    private val entry: Entry
) : () -> Unit {
    override fun invoke() = onOpen(entry)
}
