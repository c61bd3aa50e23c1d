/*
 * Lazy-list item that shows the language picker for the current language and passes each new
 * choice to onLanguageChange.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsScreenLanguagePicker(
    private val language: String,
    private val onLanguageChange: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        LanguagePicker(language, onLanguageChange)
    }
}
