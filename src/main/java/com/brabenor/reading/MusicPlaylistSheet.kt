/*
 * Shows the reader's music queue as a modal bottom sheet with a heading and one row per track,
 * drawn in the palette's paper and ink colours. The same onClose callback goes to the sheet's
 * dismiss request, the heading and every track row, so any of them can close the sheet.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * ModalBottomSheet is experimental Material3 API, so the opt-in is required.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MusicPlaylistSheet(
    music: ReaderMusic,
    language: String,
    palette: MusicPalette,
    onClose: () -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onClose,
        containerColor = palette.paper,
        contentColor = palette.ink,
    ) {
        // The full-width box centres the list, so on wide screens the list stays at most 640dp
        // wide in the middle.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 640.dp)
                    .fillMaxWidth()
                    .testTag("music-queue"),
                contentPadding = PaddingValues(start = 22.dp, end = 22.dp, bottom = 26.dp),
            ) {
                // This key shares one key space with the track audio values, and lazy list keys
                // must be unique, so no two tracks may share an audio value.
                item(key = "heading") {
                    MusicPlaylistHeading(language, palette, onClose, music)
                }

                // Tracks are keyed by their audio source
                itemsIndexed(music.tracks, key = { _, track -> track.audio }) { _, track ->
                    MusicTrackRow(
                        track = track,
                        music = music,
                        palette = palette,
                        onClose = onClose,
                    )
                }
            }
        }
    }
}
