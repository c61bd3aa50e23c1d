package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

/** Label of the button that starts reading a book. */
internal class ReadBookLabel(
    private val language: MutableState<String>
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C758@44317L45:MainActivity.kt#i8v60l")
        // This skips only when bit 0x01 of changed is clear, bit 0x10 is set and the composer is
        // skipping. The RowScope argument is never read.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-758587455, changed, -1, "com.brabenor.reading.ReadingApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:758)")
            }
            // The text follows the current language, so a language change redraws the label. The
            // mask 0x1FFFE leaves every Text argument after the first at its default.
            Text(BookText.READ_BOOK.inLanguage(readingAppLambda2(language)), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 0x1FFFE)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
