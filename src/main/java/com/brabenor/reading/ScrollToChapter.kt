/*
 * Jumps a lazy list to a chapter row, then clears the marker for a pending jump.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private suspend fun scrollToChapter(
    listState: LazyListState,
    item: ChapterViewport,
    row: ChapterFrame,
    target: Int,
    index: Int,
    chapterOriginState: MutableIntState,
    jumpingTo: MutableState<Int?>
) {
    try {
        // The offset is origin + row top + padding − target. For example, 0 + 300 + 16 − 100 gives
        // 216, which places that point target pixels below the list top.
        listState.scrollToItem(
            item.itemIndex,
            chapterOriginState.intValue +
                row.top +
                item.beforePadding -
                target
        )
    } finally {
        // The marker is cleared only if no newer jump has replaced index. Because this runs in
        // finally, a cancelled scroll clears it too.
        if (jumpingTo.value == index) jumpingTo.value = null
    }
}
