/*
 * Draws OfflineLabel's delete text for the given language as row content, the same text the
 * settings delete label uses.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class OfflineCacheDialogDeleteLabel(
    private val language: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(OfflineLabel.DELETE.text(language))
    }
}
