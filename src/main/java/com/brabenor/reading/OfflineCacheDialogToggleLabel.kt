/*
 * Draws the toggle label as row content in the given language: the cancel text when manual is
 * true, otherwise the keep text.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class OfflineCacheDialogToggleLabel(
    private val manual: Boolean,
    private val language: String,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text((if (manual) OfflineLabel.CANCEL else OfflineLabel.KEEP).text(language))
    }
}
