/*
 * Renders the share-article caption, localized through UiText for the given language, as row text.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ShareArticleLabel(language: String) {
    Text(UiText.SHARE_ARTICLE.inLanguage(language))
}
