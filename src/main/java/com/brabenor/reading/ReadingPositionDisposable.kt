/*
 * Saves the reading position when the disposable effect that returns this result is disposed,
 * passing the list's first visible item index and scroll offset, along with the layout, to
 * saveReadingPosition under the given preferences key.
 */
package com.brabenor.reading

import android.content.SharedPreferences

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult

internal class ReadingPositionDisposable(
    private val state: LazyListState,
    private val layout: ReaderLayout,
    private val preferences: SharedPreferences,
    private val key: String,
) : DisposableEffectResult {
    /**
     * The index and offset are read when dispose runs, so the saved position is the scroll
     * position at that moment.
     */
    override fun dispose() = saveReadingPosition(
        state = state,
        layout = layout,
        preferences = preferences,
        key = key,
        index = state.firstVisibleItemIndex,
        offset = state.firstVisibleItemScrollOffset,
    )
}
