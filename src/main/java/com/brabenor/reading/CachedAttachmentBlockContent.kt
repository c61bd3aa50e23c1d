package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Shows the cached copy of whichever attachment block it is given. */
internal class CachedAttachmentBlockContent(
    private val offlineCache: OfflineCache,
    private val offline: State<OfflineState>,
    private val language: MutableState<String>
) : @Composable (Block) -> Unit {
    /**
     * Unlike CachedAttachmentContent, the block comes in as an argument on every call.
     */
    @Composable
    override fun invoke(block: Block) {
        // The book id is left at its default.
        CachedAttachment(block, offlineCache, offline.value, language.value)
    }
}
