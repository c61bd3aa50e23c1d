@file:JvmName("MainActivityKt")

package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.collectLatest

/**
 * Bottom inset reserved for the music dock. Readers outside any provider get 0.dp, so no space is
 * reserved. Because this is compositionLocalOf, changing the provided value recomposes only the
 * code that reads it.
 */
val LocalMusicDockInset: ProvidableCompositionLocal<Dp> = compositionLocalOf { 0.dp }

// Restores the saved reading position for the given key (falling back to the legacy key when the
// new key has not been stored yet) and keeps saving it while the list scrolls and on dispose.
@Composable
internal fun rememberReadingPosition(
    preferences: SharedPreferences,
    key: String,
    legacyKey: String? = null,
    layout: ReaderLayout? = null,
    blocks: List<Block> = emptyList(),
): LazyListState {
    // Recomputed only when key or layout changes; a change to blocks alone does not re-run the
    // migration.
    val initialPosition = remember(key, layout) {
        // The legacy key is read only until the new key has an index stored; after the first save
        // it is ignored.
        val effectiveKey = if (legacyKey != null && !preferences.contains("$key:index")) legacyKey else key
        val stored =
            SavedReaderLocation(
                index = preferences.getInt("$effectiveKey:index", 0),
                offset = preferences.getInt("$effectiveKey:offset", 0),
                layout = preferences.getString("$effectiveKey:layout", null),
                blockKey = preferences.getString("$effectiveKey:block", null),
                headingKey = preferences.getString("$effectiveKey:heading", null),
                blockTextKey = preferences.getString("$effectiveKey:block-text", null),
                headingTextKey = preferences.getString("$effectiveKey:heading-text", null),
            )
        // Without a layout the raw stored index and offset are used, clamped so a negative value
        // never reaches the list state.
        layout?.restore(layout.migrate(stored, blocks)) ?: (stored.index.coerceAtLeast(0) to stored.offset.coerceAtLeast(0))
    }
    val state =
        rememberLazyListState(
            initialFirstVisibleItemIndex = initialPosition.first,
            initialFirstVisibleItemScrollOffset = initialPosition.second,
        )
    DisposableEffect(state, key, layout) {
        // The flow collector is cancelled with the composition, so the final position is written
        // here.
        onDispose { saveReadingPosition(state, layout, preferences, key) }
    }
    LaunchedEffect(state, key, layout) {
        // Item count is included so a save still happens when items first appear with the index
        // and offset unchanged, since saves are skipped while the list is empty.
        snapshotFlow {
            Triple(
                state.firstVisibleItemIndex,
                state.firstVisibleItemScrollOffset,
                state.layoutInfo.totalItemsCount,
            )
        }.collectLatest {
            saveReadingPosition(state, layout, preferences, key)
        }
    }
    return state
}

internal fun saveReadingPosition(
    state: LazyListState,
    layout: ReaderLayout?,
    preferences: SharedPreferences,
    key: String,
    index: Int = state.firstVisibleItemIndex,
    offset: Int = state.firstVisibleItemScrollOffset,
) {
    // Nothing laid out yet: keep the previously stored position.
    if (state.layoutInfo.totalItemsCount == 0) return
    // With no layout every anchor string is null, and putString with null removes the entry,
    // clearing anchors from an earlier layout.
    val location = layout?.capture(index, offset)
    preferences
        .edit()
        .putInt("$key:index", index)
        .putInt("$key:offset", offset)
        .putString("$key:layout", location?.layout)
        .putString("$key:block", location?.blockKey)
        .putString("$key:heading", location?.headingKey)
        .putString("$key:block-text", location?.blockTextKey)
        .putString("$key:heading-text", location?.headingTextKey)
        .apply()
}
