/*
 * Renders the recent reading tile as a composable that takes a modifier. The title and subtitle
 * come from ExploreCopy for language, the accent is colors.recent and the key is "search-recent",
 * and a click calls onRecent.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ExploreRecentTile(
    private val language: String,
    private val colors: ExploreColors,
    private val onRecent: () -> Unit,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        ExploreReadingTile(
            title = ExploreCopy.Recent.text(language),
            subtitle = ExploreCopy.RecentSummary.text(language),
            glyph = ReaderGlyph.Recent,
            accent = colors.recent,
            colors = colors,
            key = "search-recent",
            modifier = modifier,
            onClick = onRecent,
        )
    }
}
