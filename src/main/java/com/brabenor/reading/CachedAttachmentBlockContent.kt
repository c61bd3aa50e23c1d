package com.brabenor.reading

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

/** Shows the cached copy of whichever attachment block it is given. */
internal class CachedAttachmentBlockContent(
    private val offlineCache: OfflineCache,
    private val offline: State<OfflineState>,
    private val language: MutableState<String>
) : Function3<Block, Composer, Int, Unit> {
    /**
     * Unlike CachedAttachmentContent, this never skips, since the block comes in as an argument on
     * every call.
     */
    override fun invoke(block: Block, composer: Composer, changed: Int) {
        sourceInformation(composer, "C782@46013L53:MainActivity.kt#i8v60l")
        if (isTraceInProgress()) {
            traceEventStart(-662718856, changed, -1, "com.brabenor.reading.ReadingApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:782)")
        }
        // Only the low bits of changed, which describe block, are forwarded as the first
        // argument's state. The mask 16 leaves the fifth argument at its default.
        CachedAttachment(
            block,
            offlineCache,
            readingAppLambda86(offline),
            readingAppLambda2(language),
            null,
            composer,
            changed and 0x0E,
            16
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
