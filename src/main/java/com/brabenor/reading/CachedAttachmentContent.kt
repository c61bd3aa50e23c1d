package com.brabenor.reading

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function2

/** Content slot that shows the cached copy of a single attachment block. */
internal class CachedAttachmentContent(
    private val block: Block,
    private val offlineCache: OfflineCache,
    private val offline: State<OfflineState>,
    private val language: MutableState<String>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C779@45853L56:MainActivity.kt#i8v60l")
        // The low two bits equal to 2 mean the caller reports no changed input; only then, and
        // only if the composer is also skipping, is the whole group reused as is.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end are gated on the same check, so each trace start keeps a matching end.
            if (isTraceInProgress()) {
                traceEventStart(-63854359, changed, -1, "com.brabenor.reading.ReadingApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:779)")
            }
            // Passing 0 claims nothing about the arguments' stability. The mask 16 marks the fifth
            // argument as defaulted, so the null given there is not used.
            CachedAttachment(
                block,
                offlineCache,
                readingAppLambda86(offline),
                readingAppLambda2(language),
                null,
                composer,
                0,
                16
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
