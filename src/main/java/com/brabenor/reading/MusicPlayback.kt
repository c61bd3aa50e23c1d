/*
 * Renders a music panel from a ReaderMusic state and a MusicTrack: a status row, the track title
 * and a detail line, a progress section handled by MusicProgress, a row of five transport buttons,
 * and a failure message. Every label is looked up through MusicWords in the given language, and
 * every colour comes from the palette. The buttons forward taps to the same ReaderMusic instance,
 * so the panel only reads state and passes user actions back; it keeps no state of its own.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Draws transport state, track text, progress, and the transport controls. */
@Composable
internal fun MusicPlayback(
    music: ReaderMusic,
    track: MusicTrack,
    language: String,
    palette: MusicPalette,
    modifier: Modifier
) {
    // Loading counts as active, so the central button already offers Pause while a track is still
    // loading.
    val active = music.playing || music.loading
    // Order matters: playing wins over loading, and a nonzero elapsed time with neither flag reads
    // as paused; for example playing=false, loading=false and elapsedMillis=1200 gives Paused,
    // while 0 gives CurrentTrack.
    val status = when {
        music.playing -> MusicWords.NowPlaying
        music.loading -> MusicWords.Loading
        music.elapsedMillis > 0 -> MusicWords.Paused
        else -> MusicWords.CurrentTrack
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The wave glyph appears only while actually playing, not while loading, unlike the
            // central button which also reacts to loading.
            Icon(
                imageVector = if (music.playing) MusicGlyph.Wave.icon else ReaderGlyph.Music.icon,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = palette.music
            )
            Text(
                status.text(language),
                color = palette.music,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The test tag and heading semantics let UI tests and screen readers find the title.
            Text(
                track.title,
                modifier = Modifier.testTag("music-track-title").semantics { heading() },
                color = palette.ink,
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Serif,
                lineHeight = 36.sp
            )
            // The album is dropped when it equals the title, and blank parts are removed before
            // joining; for example an empty artist plus an album equal to the title leaves detail
            // empty, so no text is drawn.
            val detail = listOf(
                track.artist,
                track.album.takeUnless { it == track.title }.orEmpty()
            ).filter(String::isNotBlank).joinToString(" · ")
            if (detail.isNotEmpty()) {
                Text(
                    detail,
                    color = palette.soft,
                    fontSize = 15.sp,
                    lineHeight = 21.sp
                )
            }
        }
        MusicProgress(music, track, language, palette)
        // The when is exhaustive over MusicRepeat, so adding a repeat mode requires a label here.
        val repeatWord = when (music.repeatMode) {
            MusicRepeat.Off -> MusicWords.RepeatOff
            MusicRepeat.All -> MusicWords.RepeatAll
            MusicRepeat.One -> MusicWords.RepeatOne
        }
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Narrow panels shrink the central and side controls.
            val centralControlSize = if (maxWidth < 244.dp) {
                53.dp
            } else {
                60.dp
            }
            // Side buttons shrink below a lower width threshold than the central one, so between
            // 230 and 244 dp only the central button is reduced.
            val sideControlSize = if (maxWidth < 230.dp) {
                41.dp
            } else {
                44.dp
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // remember(music) keeps the same callback instance for as long as the music object
                // is the same, instead of creating a new lambda on each recomposition.
                MusicControl(
                    MusicGlyph.Shuffle,
                    MusicWords.Shuffle.text(language),
                    "music-shuffle",
                    palette,
                    sideControlSize,
                    active = music.isShuffled,
                    onClick = remember(music) { music::toggleShuffle }
                )
                // With no current track this steps by 0 rather than -1, and the next button uses 2
                // rather than 1, so the offsets passed to step depend on whether current is null.
                MusicControl(
                    MusicGlyph.Previous,
                    MusicWords.Previous.text(language),
                    "music-previous",
                    palette,
                    sideControlSize,
                    onClick = remember(music) { { music.step(if (music.current == null) 0 else -1) } }
                )
                // Icon and label switch together on active, and this button alone is drawn
                // prominent at the central size.
                MusicControl(
                    if (active) MusicGlyph.Pause else MusicGlyph.Play,
                    (if (active) MusicWords.Pause else MusicWords.Play).text(language),
                    "music-play",
                    palette,
                    centralControlSize,
                    prominent = true,
                    onClick = remember(music) { music::toggle }
                )
                MusicControl(
                    MusicGlyph.Next,
                    MusicWords.Next.text(language),
                    "music-next",
                    palette,
                    sideControlSize,
                    onClick = remember(music) { { music.step(if (music.current == null) 2 else 1) } }
                )
                // RepeatOne has its own glyph, while Off and All share one glyph and differ only
                // by the active highlight and the label.
                MusicControl(
                    if (music.repeatMode == MusicRepeat.One) {
                        MusicGlyph.RepeatOne
                    } else {
                        MusicGlyph.Repeat
                    },
                    repeatWord.text(language),
                    "music-repeat",
                    palette,
                    sideControlSize,
                    active = music.repeatMode != MusicRepeat.Off,
                    onClick = remember(music) { music::cycleRepeat }
                )
            }
        }
        // The failure text sits below the controls instead of replacing them, so the buttons
        // remain shown after a failure.
        if (music.failed) {
            Text(
                MusicWords.Failed.text(language),
                color = palette.music,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    }
}
