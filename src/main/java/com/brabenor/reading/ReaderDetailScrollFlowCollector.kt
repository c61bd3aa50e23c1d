/*
 * Forwards drag state from a Boolean flow, invoking the current callback in changedState with
 * false whenever true arrives and ignoring false.
 */
package com.brabenor.reading

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class ReaderDetailScrollFlowCollector<T>(
    private val changedState: State<(Boolean) -> Unit>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val dragging = value
        // Report the chrome as hidden once scrolling starts.
        if (dragging) {
            changedState.value.invoke(false)
        }
    }
}
