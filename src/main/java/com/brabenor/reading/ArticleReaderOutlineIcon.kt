/*
 * Draws the list icon for the reader's contents outline. Its content description is CLOSE_CONTENTS
 * when outlineVisible is true and CONTENTS otherwise, so the announced label follows the outline's
 * current state.
 */
package com.brabenor.reading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class ArticleReaderOutlineIcon(
    private val outlineVisible: Boolean,
    private val language: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.AutoMirrored.Filled.List,
            (if (outlineVisible) UiText.CLOSE_CONTENTS else UiText.CONTENTS)
                .inLanguage(language)
        )
    }
}
