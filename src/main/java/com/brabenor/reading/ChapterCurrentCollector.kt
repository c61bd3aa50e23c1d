/*
 * Copies each non-null emitted Int into the given int state, and nulls keep the previous value.
 */
package com.brabenor.reading

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

private class ChapterCurrentCollector(private val current: MutableIntState) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        value?.let { current.intValue = it }
    }
}
