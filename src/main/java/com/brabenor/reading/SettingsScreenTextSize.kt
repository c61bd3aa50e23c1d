/*
 * Lazy-list item for the text size section: a titled section holding size buttons that show the
 * current textScale and report a new scale through onTextScaleChange.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsScreenTextSize(
    private val language: String,
    private val textScale: Float,
    private val onTextScaleChange: (Float) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        PreferenceSection(UiText.TEXT_SIZE.inLanguage(language)) {
            ReaderSizeButtons(textScale, language, onTextScaleChange)
        }
    }
}
