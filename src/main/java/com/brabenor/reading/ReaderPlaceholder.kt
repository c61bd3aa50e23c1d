/*
 * Draws a centered empty-state panel on the theme's surface-container background, with a brand
 * mark above a title chosen by the given language.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Placeholder shown in the catalog detail pane while nothing is selected.
@Composable
fun ReaderPlaceholder(language: String, modifier: Modifier) {
    // The caller's modifier supplies the size and placement, and the background and test tag are
    // added to it, so UI tests can find this pane by "catalog-detail-empty".
    Box(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .testTag("catalog-detail-empty"),
        contentAlignment = Alignment.Center,
    ) {
        // The Box centers the whole column, so the Top arrangement only stacks the mark, gap and
        // title without spreading them out.
        Column(Modifier.padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            BrandMark(Modifier.size(42.dp))
            Spacer(Modifier.height(16.dp))
            // The title comes from UiText.READER_PLACEHOLDER resolved with the language passed in
            // by the caller.
            Text(UiText.READER_PLACEHOLDER.inLanguage(language), style = MaterialTheme.typography.titleLarge)
        }
    }
}
