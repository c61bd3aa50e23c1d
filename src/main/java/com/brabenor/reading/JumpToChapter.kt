/*
 * Scrolls a lazy list to item chapter ordinal plus two, animating only when motionEnabled is true.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun jumpToChapter(
    chapter: AboutChapter,
    motionEnabled: Boolean,
    state: LazyListState
) {
    val index = chapter.ordinal + 2
    if (motionEnabled) state.animateScrollToItem(index) else state.scrollToItem(index)
}
