package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Shows the cached copy of whichever attachment block it is given. */
internal fun CachedAttachmentBlockContent(
    offlineCache: OfflineCache,
    offline: State<OfflineState>,
    language: MutableState<String>
): @Composable (Block) -> Unit = { block ->
    // The block comes in as an argument on every call, and the book id keeps its default.
    CachedAttachment(block, offlineCache, offline.value, language.value)
}
