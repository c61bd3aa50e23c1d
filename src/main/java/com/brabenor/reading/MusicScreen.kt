/*
 * Draws the music reader screen as a full-size box, tinted by a light or dark palette, holding a
 * width-capped lazy column. The column shows a heading, then either now-playing and queue items or
 * an empty item, depending on whether a track is available. A saveable flag, set through one
 * callback shared by the heading and queue, overlays a playlist sheet that clears the flag when it
 * is dismissed.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
fun MusicScreen(
    music: ReaderMusic,
    language: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A surface luminance below 0.5 counts as dark, so a luminance of 0.2 selects the dark
    // palette.
    val isDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    // The palette is rebuilt only when the theme flips between light and dark.
    val palette = remember(isDark) { MusicPalette(isDark) }
    // Falls back to the first track when nothing is current, so track is null only when current is
    // null and the track list is empty.
    val track = music.current ?: music.tracks.firstOrNull()
    // rememberSaveable keeps the sheet open across configuration changes.
    var showSheet by rememberSaveable { mutableStateOf(false) }
    val openSheet = { showSheet = true }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(palette.paper),
        contentAlignment = Alignment.TopCenter
    ) {
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxSize()
                .testTag("music-content-scroll"),
            contentPadding = PaddingValues(start = 22.dp, top = 9.dp, end = 22.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(19.dp)
        ) {
            // Fixed keys let the list keep each item's state as the items switch between the track
            // layout and the empty one.
            item(key = "heading") {
                MusicHeadingItem(language, palette, onBack, track, openSheet)
            }

            if (track != null) {
                item(key = "now-playing") {
                    MusicNowPlayingItem(music, track, palette, language)
                }
                item(key = "queue") {
                    MusicQueueItem(music, language, palette, openSheet)
                }
            } else {
                item(key = "empty") { MusicEmptyItem(palette, language) }
            }
        }

        // The sheet stays hidden while there is no track, even if the flag is still set.
        if (showSheet && track != null) {
            MusicPlaylistSheet(music, language, palette) { showSheet = false }
        }
    }
}
