package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll

/**
 * Collapses the tab bar (onTabBar(true)) while the user scrolls forward past the first
 * [headerItems] rows, and expands it again on a backward scroll or once those rows are back in view.
 */
@Composable
fun Modifier.readerScrollChrome(state: LazyListState, headerItems: Int, onTabBar: (Boolean) -> Unit): Modifier {
    val currentOnTabBar = rememberUpdatedState(onTabBar)
    LaunchedEffect(state, headerItems) {
        snapshotFlow { state.firstVisibleItemIndex < headerItems }.collect { inHeader -> if (inHeader) currentOnTabBar.value(false) }
    }
    val connection = remember(state, headerItems) {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (source == NestedScrollSource.UserInput && consumed.y != 0f) {
                    currentOnTabBar.value(consumed.y < 0f && state.firstVisibleItemIndex >= headerItems)
                }
                return Offset.Zero
            }
        }
    }
    return nestedScroll(connection)
}

// The same chrome called with the modifier as its first argument (Library.kt, UpdatesScreen.kt).
@Composable
@JvmName("readerScrollChromeOn")
fun readerScrollChrome(modifier: Modifier, state: LazyListState, headerItems: Int, onTabBar: (Boolean) -> Unit): Modifier =
    modifier.readerScrollChrome(state, headerItems, onTabBar)
