/*
 * Wraps an optional dock composable, converting each pixel size it reports to Dp through the given
 * density and storing it in a state shared with the caller.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

/** Shows the audio dock, if any, and records its measured height. */
internal class MeasuredDockLambda(
    private val audioDock: (@Composable (Modifier) -> Unit)?,
    private val density: Density,
    private val dockHeight: MutableState<Dp>,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // When no dock is given, nothing is composed and dockHeight keeps whatever value it last
        // held.
        audioDock?.let { dock ->
            val onSize = remember(density, dockHeight) {
                { size: IntSize -> dockHeight.value = with(density) { size.height.toDp() } }
            }
            dock(modifier.onSizeChanged(onSize))
        }
    }
}
