package com.brabenor.reading

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

/** Renders an attachment block from portable storage, falling back to the cached copy. */
internal class PortableAttachmentContent(
    private val portable: PortableOffline,
    private val selected: Entry,
    private val offlineCache: OfflineCache,
    private val portableRevision: MutableIntState,
    private val language: MutableState<String>,
    private val offline: State<OfflineState>
) : Function3<Block, Composer, Int, Unit> {
    /**
     * This never skips: the block arrives as an argument, so the attachment is drawn again on
     * every call.
     */
    override fun invoke(block: Block, composer: Composer, changed: Int) {
        sourceInformation(composer, "C778@45819L120,778@45724L215:MainActivity.kt#i8v60l")
        if (isTraceInProgress()) {
            traceEventStart(167376314, changed, -1, "com.brabenor.reading.ReadingApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:778)")
        }
        // The fallback slot is remembered under the same key, -63854359, that
        // CachedAttachmentContent traces with, so one instance survives recompositions. Only the
        // low bits of changed, which describe block, are forwarded with the fixed flag for the
        // seventh argument.
        PortableAttachment(
            block,
            portable,
            selected.locale,
            readingAppLambda106(portableRevision),
            readingAppLambda2(language),
            offlineCache,
            rememberComposableLambda(-63854359, true, CachedAttachmentContent(block, offlineCache, offline, language), composer, 0x36),
            composer,
            0x180000 or (changed and 0x0E)
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
