/*
 * Draws a track's cover inside a rounded box filled with the background color, falling back to a
 * tinted music glyph. The bitmap comes from the shared artwork cache when it has one, otherwise
 * from loadMusicArtwork on the IO dispatcher.
 */
package com.brabenor.reading

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One instance is shared by every MusicTrackArtwork call, both for the first frame and inside the
 * loader.
 */
internal val musicArtworkCache = MusicArtworkCache()

/**
 * Displays a track cover when one is available; otherwise shows the music glyph.
 */
@Composable
fun MusicTrackArtwork(
    track: MusicTrack,
    tint: Color,
    background: Color,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    iconSize: Dp = 23.dp,
) {
    val coverUrl = track.coverUrl
    // Keyed on coverUrl, so a new URL restarts the producer, and a cache hit is drawn without
    // waiting for the coroutine.
    val artwork by produceState(
        initialValue = coverUrl?.let(musicArtworkCache::get),
        key1 = coverUrl,
    ) {
        // A null URL yields null, which selects the glyph.
        value = coverUrl?.let { url ->
            musicArtworkCache.get(url) ?: withContext(Dispatchers.IO) { loadMusicArtwork(url) }
        }
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        // Delegated properties cannot be smart-cast, hence the non-null assertion below.
        if (artwork != null) {
            Image(
                artwork!!.asImageBitmap(),
                null,
                Modifier.matchParentSize(),
                contentScale = contentScale,
            )
        } else {
            Icon(
                ReaderGlyph.Music.icon,
                null,
                Modifier.size(iconSize),
                tint = tint,
            )
        }
    }
}
