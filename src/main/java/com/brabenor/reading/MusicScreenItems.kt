/*
 * Builds the screen's separate list items from the shared music composables: a heading with back
 * and playlist controls above the masthead, a now-playing block pairing the sleeve with playback,
 * a queue link and an empty-state line. Each item takes its state and callbacks as parameters and
 * holds none itself.
 */
package com.brabenor.reading

// The list items of MusicScreen, built from the music pieces.

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun MusicHeadingItem(language: String, palette: MusicPalette, onBack: () -> Unit, track: MusicTrack?, onOpenSheet: () -> Unit) {
    Column {
        Row(Modifier.fillMaxWidth()) {
            MusicControl(MusicGlyph.Back, MusicWords.Back.text(language), "music-back", palette, onClick = onBack)
            // The weighted spacer takes all free width, pushing the playlist control to the row's
            // right edge.
            Spacer(Modifier.weight(1f))
            // The playlist control is shown only when a track is given.
            if (track != null) MusicControl(MusicGlyph.Playlist, MusicWords.Playlist.text(language), "music-playlist", palette, onClick = onOpenSheet)
        }
        MusicMasthead(language, palette)
    }
}

@Composable
internal fun MusicNowPlayingItem(music: ReaderMusic, track: MusicTrack, palette: MusicPalette, language: String) {
    Column(verticalArrangement = Arrangement.spacedBy(19.dp)) {
        // The position is 1-based, so the third of ten tracks shows "03 / 10". A track missing
        // from the list gets index 0.
        MusicSleeve(track, music.tracks.indexOf(track) + 1, music.tracks.size, palette, Modifier.fillMaxWidth())
        MusicPlayback(music, track, language, palette, Modifier.fillMaxWidth())
    }
}

@Composable
internal fun MusicQueueItem(music: ReaderMusic, language: String, palette: MusicPalette, onOpenSheet: () -> Unit) {
    // The number shown is the track count, not a position, so seven tracks show "07".
    MusicQueueLink(music.tracks.size, language, palette, onOpenSheet)
}

@Composable
internal fun MusicEmptyItem(palette: MusicPalette, language: String) {
    Text(MusicWords.Empty.text(language), color = palette.soft, fontSize = 15.sp)
}
