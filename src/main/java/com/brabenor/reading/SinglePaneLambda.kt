package com.brabenor.reading

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shows the screen full size, padding its end when shown at the side without a panel title. */
internal class SinglePaneLambda(
    private val screen: @Composable (Modifier, Boolean) -> Unit,
    private val side: Boolean,
    private val panelTitle: String?,
) {
    @Composable
    operator fun invoke() = screen(
        Modifier
            .fillMaxSize()
            .then(if (side && panelTitle == null) Modifier.padding(end = 76.dp) else Modifier),
        false,
    )
}
