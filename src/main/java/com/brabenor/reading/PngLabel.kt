/*
 * Shows the PNG label's text for the given language inside a row.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PngLabel(language: String) {
    Text(ReaderFileCopy.PNG.text(language))
}
