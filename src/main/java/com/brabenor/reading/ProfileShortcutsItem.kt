/*
 * Renders the shortcut controls as a lazy list item, handing them the language and the jumpTo
 * callback unchanged.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileShortcutsItem(
    private val language: String,
    private val jumpTo: (AboutChapter) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        ProfileShortcuts(language, jumpTo)
    }
}
