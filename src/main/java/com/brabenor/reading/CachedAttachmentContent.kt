package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Content slot that shows the cached copy of a single attachment block. */
internal class CachedAttachmentContent(
    private val block: Block,
    private val offlineCache: OfflineCache,
    private val offline: State<OfflineState>,
    private val language: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The book id is left at its default, so only the recorded file list is checked.
        CachedAttachment(block, offlineCache, offline.value, language.value)
    }
}
