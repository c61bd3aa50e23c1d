package com.brabenor.reading

import android.content.SharedPreferences

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.delay

// Saves the given position after a short delay when the baseline item count is positive.
internal suspend fun saveReadingPositionAfterSettle(
    state: LazyListState,
    layout: ReaderLayout,
    preferences: SharedPreferences,
    key: String,
    baseline: Triple<Int, Int, Int>,
) {
    val (baseIndex, baseOffset, itemCount) = baseline
    if (itemCount <= 0) return
    // Cancelling during this 280 ms wait skips the save. The saved values come from the baseline,
    // not from the list's current position.
    delay(280)
    saveReadingPosition(state, layout, preferences, key, baseIndex, baseOffset)
}
