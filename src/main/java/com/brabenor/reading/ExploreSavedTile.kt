/*
 * Renders the saved reading tile as a composable that takes a modifier. The title comes from
 * UiText.SAVED and the subtitle from ExploreCopy for language, the accent is colors.saved, and a
 * click calls onFavorites.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ExploreSavedTile(
    private val language: String,
    private val colors: ExploreColors,
    private val onFavorites: () -> Unit,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        ExploreReadingTile(
            title = UiText.SAVED.inLanguage(language),
            subtitle = ExploreCopy.SavedSummary.text(language),
            glyph = ReaderGlyph.Bookmark,
            accent = colors.saved,
            colors = colors,
            key = "search-saved",
            modifier = modifier,
            onClick = onFavorites,
        )
    }
}
