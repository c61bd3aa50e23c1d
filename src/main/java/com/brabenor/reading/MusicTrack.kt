package com.brabenor.reading

/**
 * A track's title, artist and audio source, with album and cover URL optional.
 */
data class MusicTrack(
    val title: String,
    val artist: String,
    val audio: String,
    val album: String = "",
    val coverUrl: String? = null
)
