/*
 * Adapts the music quick link into a composable that takes a modifier. It fills in the music title
 * for language, the music glyph and the key "explore-music", and a click calls onMusic.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ExploreMusicLink(
    private val language: String,
    private val colors: ExploreColors,
    private val onMusic: () -> Unit,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        ExploreQuickLink(
            title = ExploreCopy.Music.text(language),
            glyph = ReaderGlyph.Music,
            colors = colors,
            key = "explore-music",
            modifier = modifier,
            onClick = onMusic,
        )
    }
}
