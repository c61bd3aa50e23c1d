/*
 * Discards the saved UI state kept under the "About" key whenever About is not the open panel.
 */
package com.brabenor.reading

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder

internal class ClearAboutState(
    private val screenState: SaveableStateHolder,
    private val panel: MutableState<Panel?>
) {
    suspend operator fun invoke() {
        if (panel.value != Panel.About) screenState.removeState("About")
    }
}
