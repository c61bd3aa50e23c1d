package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Hosts one destination, adding a back bar when a panel has a title but no header of its own. */
internal class ScreenLambda(
    private val panelTitle: String?,
    private val panelHasOwnHeader: Boolean,
    private val destination: @Composable (Modifier, Boolean) -> Unit,
    private val language: String,
    private val onClosePanel: () -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier, expanded: Boolean) {
        // The bar is added only for an open panel that draws no header itself, so a panel never
        // shows two headers.
        if (panelTitle != null && !panelHasOwnHeader) {
            Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ReaderBackBar(panelTitle, language, onClosePanel)
                // weight(1f) gives the destination the height left below the bar, while the
                // caller's modifier sizes the Column.
                destination(Modifier.weight(1f).fillMaxWidth(), expanded)
            }
        } else {
            destination(modifier, expanded)
        }
    }
}
