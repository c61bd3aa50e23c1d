/*
 * Turns taps on the trend chart into a horizontal fraction of its width and passes it to
 * chooseTrendDay, together with the dates, start day, day range and the shared focused-day state.
 */
package com.brabenor.reading

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import java.time.LocalDate

private class DashboardTrendTapHandler(
    private val dates: List<LocalDate>,
    private val startDay: Long,
    private val dayRange: Long,
    private val focusedDay: MutableState<Long>
) : PointerInputEventHandler {
    /**
     * detectTapGestures suspends here and handles taps until the pointer input scope is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        // coerceAtLeast(1) stops a zero width from giving an infinite or NaN fraction; for
        // example, a tap at x=150 on a 300-pixel-wide chart passes 0.5.
        detectTapGestures { offset ->
            // Tap position as a fraction of the chart width.
            chooseTrendDay(
                dates,
                startDay,
                dayRange,
                focusedDay,
                offset.x / size.width.coerceAtLeast(1)
            )
        }
    }
}
