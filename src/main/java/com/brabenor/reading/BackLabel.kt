/*
 * Shows the back label text, resolved for the given language, inside a row.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.BackLabel(language: String) {
    Text(text = UiText.BACK.inLanguage(language))
}
