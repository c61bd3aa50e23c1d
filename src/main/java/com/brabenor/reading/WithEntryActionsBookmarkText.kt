/*
 * Shows the bookmark action label, switching to the remove wording when the entry is already
 * bookmarked.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.WithEntryActionsBookmarkText(bookmarked: Boolean, language: String) {
    Text((if (bookmarked) UiText.REMOVE_BOOKMARK else UiText.BOOKMARK).inLanguage(language))
}
