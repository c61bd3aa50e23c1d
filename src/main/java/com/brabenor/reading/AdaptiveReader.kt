package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

private class AdaptiveReader(
    private val latestReader: State<@Composable (Modifier, Boolean) -> Unit>
) {
    /**
     * Reading the State during composition means a newly stored reader lambda triggers
     * recomposition and is called here.
     */
    @Composable
    operator fun invoke(modifier: Modifier, immersive: Boolean) {
        // Always call the newest reader held in the state.
        val reader = latestReader.value
        reader(modifier, immersive)
    }
}
