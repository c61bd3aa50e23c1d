/*
 * Lists four playback states: Poster, Loading, Ready and Failed.
 */
package com.brabenor.reading

internal enum class FilmPlayback {
    Poster,
    Loading,
    Ready,
    Failed,
}
