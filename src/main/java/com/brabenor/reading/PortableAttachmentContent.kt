package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/** Renders an attachment block from portable storage, falling back to the cached copy. */
internal fun PortableAttachmentContent(
    portable: PortableOffline,
    selected: Entry,
    offlineCache: OfflineCache,
    portableRevision: MutableIntState,
    language: MutableState<String>,
    offline: State<OfflineState>
): @Composable (Block) -> Unit = { block ->
    // The fallback slot is remembered per block, so one instance survives recompositions. The
    // pack revision is passed as the index, so installing or deleting a pack reloads the image.
    PortableAttachment(
        block,
        portable,
        selected.locale,
        portableRevision.intValue,
        language.value,
        offlineCache,
        remember(block) { CachedAttachmentContent(block, offlineCache, offline, language) },
    )
}
