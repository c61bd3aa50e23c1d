package com.brabenor.reading

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Fills the available space with the screen, always passing false as the expanded flag. */
internal class AdaptiveShellFillScreen(
    private val screen: @Composable (Modifier, Boolean) -> Unit,
) {
    /**
     * No modifier is taken from the caller, so the screen always fills its parent.
     */
    @Composable
    operator fun invoke() = screen(Modifier.fillMaxSize(), false)
}
