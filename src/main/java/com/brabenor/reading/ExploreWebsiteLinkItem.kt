/*
 * Renders the website link item; a tap clears focus, then calls onLink with websiteUrl.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager

internal class ExploreWebsiteLinkItem(
    private val language: String,
    private val colors: ExploreColors,
    private val focus: FocusManager,
    private val onLink: (String) -> Unit,
    private val websiteUrl: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Keyed on all three captured values, so the lambda is rebuilt only when one of them
        // changes.
        val onClick = remember(focus, onLink, websiteUrl) {
            { focus.clearFocus(); onLink(websiteUrl) }
        }
        ExploreWebsiteLink(language, colors, onClick)
    }
}
