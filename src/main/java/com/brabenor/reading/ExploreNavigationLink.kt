/*
 * Adapts the navigation quick link into a composable that takes a modifier. It fills in the
 * navigation title for language, the compass glyph and the key "explore-navigation", and a click
 * calls onLinks.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ExploreNavigationLink(
    private val language: String,
    private val colors: ExploreColors,
    private val onLinks: () -> Unit,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        ExploreQuickLink(
            title = ExploreCopy.Navigation.text(language),
            glyph = ReaderGlyph.Compass,
            colors = colors,
            key = "explore-navigation",
            modifier = modifier,
            onClick = onLinks,
        )
    }
}
