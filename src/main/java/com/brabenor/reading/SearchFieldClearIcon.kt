/*
 * Supplies the clear-search close icon, with a content description in the given language for
 * screen readers.
 */
package com.brabenor.reading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun SearchFieldClearIcon(language: String) {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = UiText.CLEAR_SEARCH.inLanguage(language)
    )
}
