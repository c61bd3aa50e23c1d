package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the button that starts reading a book. */
internal class ReadBookLabel(
    private val language: MutableState<String>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The text follows the current language, so a language change redraws the label. The
        // RowScope argument is never read.
        Text(BookText.READ_BOOK.inLanguage(language.value))
    }
}
