package com.brabenor.reading

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable block for the heading item of one rendered article.
 */
class ArticleItemContent(
    private val article: Entry,
    private val language: String,
    private val offlineControls: @Composable () -> Unit,
    private val loading: Boolean,
    private val onRetry: (() -> Unit)?,
    /** Opens the table of contents; when null, no contents button is shown. */
    private val onOutline: (() -> Unit)?,
) {
    @Composable
    fun LazyItemScope.Content() {
        ArticleHeading(
            article = article,
            language = language,
            offlineControls = offlineControls,
            loading = loading,
            onRetry = onRetry,
        )
        // When onOutline is null, no button is drawn, but the spacer below is still added.
        onOutline?.let {
            // The 48dp minimum height keeps the button a usable touch target even though its label
            // is small.
            TextButton(
                onClick = it,
                modifier = Modifier.heightIn(min = 48.dp),
            ) {
                // Label is a RowScope extension, so it needs the TextButton content's row scope as
                // its receiver.
                ContentsButtonLabel(language).run { this@TextButton.Label() }
            }
        }
        // Gap between the heading item and the following content.
        Spacer(Modifier.height(24.dp))
    }
}
