/*
 * Click handler object that clears focus, then hands its entry to onOpen.
 */
package com.brabenor.reading

import androidx.compose.ui.focus.FocusManager

private class OpenEntryAction(
    private val focus: FocusManager,
    private val onOpen: (Entry) -> Unit,
    private val entry: Entry,
) : () -> Unit {
    override fun invoke() { focus.clearFocus(); onOpen(entry) }
}
