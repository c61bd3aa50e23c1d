/*
 * Sets the session's opened entry to the entry passed in.
 */
package com.brabenor.reading

internal class OpenSelectedEntry(
    private val session: ReadingSession
) {
    suspend operator fun invoke(selected: Entry) { session.openedEntry = selected }
}
