/*
 * Builds the appearance section with three theme options labelled in the given language. Each
 * option is selected when theme equals its key, and choosing it reports that key through
 * onThemeChange. Any other theme value leaves no option selected.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SettingsScreenAppearance(
    private val language: String,
    private val theme: String,
    private val onThemeChange: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PreferenceSection(UiText.APPEARANCE.inLanguage(language)) {
            PreferenceOption(
                UiText.DEVICE_THEME.inLanguage(language),
                theme == "system",
                remember(onThemeChange) { { onThemeChange("system") } }
            )
            PreferenceOption(
                UiText.LIGHT.inLanguage(language),
                theme == "light",
                remember(onThemeChange) { { onThemeChange("light") } }
            )
            PreferenceOption(
                UiText.DARK.inLanguage(language),
                theme == "dark",
                remember(onThemeChange) { { onThemeChange("dark") } }
            )
        }
    }
}
