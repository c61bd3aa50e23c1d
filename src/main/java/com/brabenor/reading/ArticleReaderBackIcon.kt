/*
 * Supplies the reader's back-arrow icon as a composable value. Its content description is
 * UiText.BACK in the given language, and the auto-mirrored arrow flips in right-to-left layouts.
 */
package com.brabenor.reading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class ArticleReaderBackIcon(
    private val language: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            UiText.BACK.inLanguage(language)
        )
    }
}
