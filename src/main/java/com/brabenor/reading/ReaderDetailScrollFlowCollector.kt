/*
 * Forwards drag state from a Boolean flow, invoking the current callback in currentOnChromeChange
 * with false whenever true arrives and ignoring false.
 */
package com.brabenor.reading

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class ReaderDetailScrollFlowCollector<T>(
    private val currentOnChromeChange: State<(Boolean) -> Unit>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // false shows the chrome.
        if (value) {
            currentOnChromeChange.value.invoke(false)
        }
    }
}
