/*
 * Draws a seek bar for the reader's music player, with the elapsed and total time shown as minutes
 * and seconds. While the user drags, the dragged position overrides `music.elapsedMillis`.
 * `onValueChangeFinished` then calls `music.seekTo` and clears the drag, so live progress takes
 * over again. A small helper pads numbers to two digits.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

// Playback progress slider with its elapsed and total time labels.
@Composable
internal fun MusicProgress(
    music: ReaderMusic,
    track: MusicTrack,
    appLanguage: String,
    palette: MusicPalette,
) {
    // Position being dragged on the slider; null when not scrubbing. Reset when the audio changes.
    val dragged = remember(track.audio) { mutableStateOf<Float?>(null) }
    // A negative duration counts as 0, which disables the slider and shows the total as 0:00.
    val duration = music.durationMillis.coerceAtLeast(0)
    // During a drag the local value wins, so player updates don't pull the thumb away from the
    // finger.
    val elapsed = dragged.value ?: music.elapsedMillis.toFloat()
    // Clamping keeps the value inside `valueRange`; for example, elapsed 95000 with duration 90000
    // shows 90000, which is 1:30.
    val displayedMillis = elapsed.coerceIn(0f, duration.toFloat())
    val scrubLabel = MusicWords.Progress.text(appLanguage)
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The range end is at least 1 so the range is never empty when duration is 0. A seek
        // happens only if a drag value exists.
        Slider(
            value = displayedMillis,
            onValueChange = { value -> dragged.value = value },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("music-progress")
                .semantics { contentDescription = scrubLabel },
            enabled = duration > 0,
            valueRange = 0f..duration.coerceAtLeast(1).toFloat(),
            onValueChangeFinished = {
                dragged.value?.let { music.seekTo(it.toInt()) }
                dragged.value = null
            },
            colors = SliderDefaults.colors(
                thumbColor = palette.music,
                activeTrackColor = palette.music,
                inactiveTrackColor = palette.music.copy(alpha = 0.22f),
            ),
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Uses the displayed value, so this label follows the thumb during a drag.
            Text(
                text = formatPlaybackTime(displayedMillis.toInt()),
                color = palette.soft,
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp,
                modifier = Modifier.testTag("music-elapsed"),
            )
            Text(
                text = formatPlaybackTime(duration),
                color = palette.soft,
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp,
            )
        }
    }
}

private fun formatPlaybackTime(millis: Int): String {
    // Integer division truncates; for example, 61999 ms becomes 61 s, shown as "1:01". Minutes
    // never roll into hours: 3725000 gives "62:05".
    val totalSeconds = millis.coerceAtLeast(0) / 1000
    return "${totalSeconds / 60}:${(totalSeconds % 60).toString().padStart(2, '0')}"
}

/**
 * Pads to at least two characters, so 7 gives "07" and 123 stays "123".
 */
internal fun ordinal(number: Int): String = number.toString().padStart(2, '0')
