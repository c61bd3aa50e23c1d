/*
 * Renders the film section as a lazy list item inside a ProfileChapter wrapper; onFilmPlay is
 * handed through untouched for the section to invoke.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class ProfileFilmItem(
    private val edition: JSONObject,
    private val language: String,
    private val onFilmPlay: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        ProfileChapter { ProfileFilmSection(edition, language, onFilmPlay) }
    }
}
