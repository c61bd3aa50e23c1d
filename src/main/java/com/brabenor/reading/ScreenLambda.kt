package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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

/** The title bar with a back button over a panel that draws no header of its own. */
@Composable
internal fun ReaderBackBar(title: String, language: String, onClose: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, UiText.BACK.inLanguage(language)) }
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
}
