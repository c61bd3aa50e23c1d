/*
 * Draws the playlist sheet's heading as a single lazy-list item: a label row with a close control,
 * a large title, a description with the track count, a tracks subheading with the count, and a
 * divider. MusicPlaylistHeading wraps its arguments in a PlaylistSheetHeader and runs Content
 * inside the caller's LazyItemScope, so the composable reads the captured language, palette, close
 * callback and player. All visible text is looked up by language, and all colors come from the
 * palette.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PlaylistSheetHeader(
    private val language: String,
    private val palette: MusicPalette,
    private val onClose: () -> Unit,
    private val music: ReaderMusic,
) {

    @Composable
    fun LazyItemScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    MusicWords.Playlist.text(language),
                    color = palette.music,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.2.sp,
                )
                // The weighted spacer takes the leftover width, which pushes the close control to
                // the row's end.
                Spacer(Modifier.weight(1f))
                MusicControl(
                    MusicGlyph.Close,
                    MusicWords.Close.text(language),
                    "music-close-queue",
                    palette,
                    onClick = onClose,
                )
            }
            // The heading semantics let screen readers jump to the title.
            Text(
                musicTitle(language),
                color = palette.ink,
                fontSize = 34.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 40.sp,
                modifier = Modifier.semantics { heading() },
            )
            // The localized description is used as a format pattern, and the number of tracks is
            // its argument.
            Text(
                MusicWords.Description.text(language).format(music.tracks.size),
                color = palette.soft,
                fontSize = 15.sp,
                lineHeight = 20.sp,
            )
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 makes the subheading fill the free width, which leaves the count at the
                // row's end.
                Text(
                    MusicWords.Tracks.text(language),
                    color = palette.ink,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .weight(1f)
                        .semantics { heading() },
                )
                Text(
                    ordinal(music.tracks.size),
                    color = palette.soft,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
            // The divider closes the header, so it sits above the first track row.
            HorizontalDivider(color = palette.line)
        }
    }
}

@Composable
internal fun LazyItemScope.MusicPlaylistHeading(language: String, palette: MusicPalette, onClose: () -> Unit, music: ReaderMusic) {
    // with makes the header the receiver so that Content can be called, while the caller's
    // LazyItemScope stays its extension receiver.
    with(PlaylistSheetHeader(language, palette, onClose, music)) { Content() }
}
