package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Content slot that shows the cached copy of a single attachment block. */
internal fun CachedAttachmentContent(
    block: Block,
    offlineCache: OfflineCache,
    offline: State<OfflineState>,
    language: MutableState<String>
): @Composable () -> Unit = {
    // No book id is given, so the book id parameter keeps its default.
    CachedAttachment(block, offlineCache, offline.value, language.value)
}
