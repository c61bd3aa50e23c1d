/*
 * Renders one row of the music playlist inside a lazy list. MusicTrackRow finds the track's
 * position in the player's track list, then builds and invokes MusicPlaylistItemContent for that
 * position. The row is highlighted when it matches the player's current index. Its click handler,
 * PlaylistItemClick, either toggles playback or starts the tapped track, then calls onClose.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class MusicPlaylistItemContent(
    private val items: List<MusicTrack>,
    private val music: ReaderMusic,
    private val palette: MusicPalette,
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index is used directly against items, so it has to be a valid position in that list.
        val track = items[index]
        // With no current track, the first entry is shown as selected.
        val selected = index == music.currentIndex || music.currentIndex < 0 && index == 0
        // A selected row gets a light tint: the music colour at 7.5% opacity. Unselected rows have
        // no background.
        val rowColor = if (selected) palette.music.copy(alpha = .075f) else Color.Transparent
        // Keyed on all four inputs, so the click handler is rebuilt whenever selection, player,
        // position or callback changes, and reused otherwise.
        val onClick = remember(selected, music, index, onClose) { PlaylistItemClick(selected, music, index, onClose) }
        // The test tag uses the audio file name without its folders or extension; for example,
        // a/b/rain.mp3 gives music-queue-rain.
        Row(
            Modifier
                .fillMaxWidth()
                .background(rowColor)
                .selectable(selected, onClick = onClick, role = Role.Button)
                .testTag("music-queue-${track.audio.substringAfterLast('/').substringBeforeLast('.')}")
                .heightIn(min = 50.dp)
                .padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val marker = if (selected) palette.music else palette.soft
            // Numbering is shown 1-based, so index 0 is passed as 1.
            Text(ordinal(index + 1), color = marker, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
            MusicTrackArtwork(track, palette.music, palette.panel, Modifier.size(42.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(track.title, color = if (selected) palette.music else palette.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
                Text(track.artist, color = palette.soft, fontSize = 12.sp, lineHeight = 16.sp)
            }
            // A selected track that is playing shows Wave, and a selected track that is not
            // playing shows Check. Every other row shows Play, drawn in the same marker colour as
            // the number.
            Icon(if (selected && music.playing) MusicGlyph.Wave.icon else if (selected) MusicGlyph.Check.icon else MusicGlyph.Play.icon, null, Modifier.size(14.dp), marker)
        }
        HorizontalDivider(color = palette.line)
    }
}

// One playlist row: the row content for this track's place in the playlist.
@Composable
internal fun LazyItemScope.MusicTrackRow(track: MusicTrack, music: ReaderMusic, palette: MusicPalette, onClose: () -> Unit) {
    val items = music.tracks
    // indexOf returns the first equal entry, so duplicate tracks in the list all resolve to the
    // first one's position.
    MusicPlaylistItemContent(items, music, palette, onClose)(this, items.indexOf(track))
}

private class PlaylistItemClick(
    private val selected: Boolean,
    private val music: ReaderMusic,
    private val index: Int,
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Tapping the selected row pauses or resumes through toggle, while any other row starts
        // playback at its own index. onClose runs after either action.
        if (selected) music.toggle() else music.playAt(index)
        onClose()
    }
}
