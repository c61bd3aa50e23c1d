/*
 * Binds one entry to onOpen, so invoking it opens that entry.
 */
package com.brabenor.reading

private class ResearchOpenEntryAction(
    private val onOpen: (Entry) -> Unit,
    private val entry: Entry
) : () -> Unit {
    override fun invoke() {
        onOpen(entry)
    }
}
