/*
 * Lazy-list item that shows the settings page heading, with both the title and the description
 * looked up for the given language.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsScreenHeading(
    private val language: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ReaderPageHeading(
            UiText.READING_SETTINGS.inLanguage(language),
            UiText.SETTINGS_DESCRIPTION.inLanguage(language)
        )
    }
}
