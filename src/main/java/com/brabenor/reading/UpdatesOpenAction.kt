/*
 * Binds one entry to onOpen, giving a handler that takes no arguments.
 */
package com.brabenor.reading

internal class UpdatesOpenAction(
    private val onOpen: (Entry) -> Unit,
    private val entry: Entry,
) : () -> Unit {
    override fun invoke() {
        onOpen(entry)
    }
}
