package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyListState

private suspend fun scrollPastMergedBlocks(state: LazyListState, article: Entry) {
    // If the first visible block is a merged one, jump to the nearest
    // preceding non-merged block (item 0 is the heading, hence the +1).
    val firstItem = state.firstVisibleItemIndex
    if (firstItem > 0 && article.blocks.getOrNull(firstItem - 1)?.type == "merged") {
        // For example, if item 4 (block 3) is merged and block 1 is the last non-merged block, it
        // scrolls to item 2. If none is found, nothing scrolls.
        article.blocks.subList(0, firstItem - 1)
            .indexOfLast { it.type != "merged" }
            .takeIf { it >= 0 }
            ?.let { state.scrollToItem(it + 1) }
    }
}
