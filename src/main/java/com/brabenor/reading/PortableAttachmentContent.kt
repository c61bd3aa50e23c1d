package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Renders an attachment block from portable storage, falling back to the cached copy. */
internal class PortableAttachmentContent(
    private val portable: PortableOffline,
    private val selected: Entry,
    private val offlineCache: OfflineCache,
    private val portableRevision: MutableIntState,
    private val language: MutableState<String>,
    private val offline: State<OfflineState>
) : @Composable (Block) -> Unit {
    /**
     * The block arrives as an argument, so the attachment is drawn again on every call.
     */
    @Composable
    override fun invoke(block: Block) {
        // The fallback is the cached copy of the same block.
        PortableAttachment(
            block,
            portable,
            selected.locale,
            portableRevision.intValue,
            language.value,
            offlineCache,
            CachedAttachmentContent(block, offlineCache, offline, language),
        )
    }
}
