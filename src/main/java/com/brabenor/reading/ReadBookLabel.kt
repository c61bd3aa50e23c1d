package com.brabenor.reading

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the button that starts reading a book. */
internal class ReadBookLabel(
    private val language: MutableState<String>
) {
    // The text follows the current language, so a language change redraws the label.
    @Composable
    operator fun invoke() {
        Text(BookText.READ_BOOK.inLanguage(language.value))
    }
}
