package com.brabenor.reading

/**
 * Three repeat modes for music playback: Off, All and One.
 */
enum class MusicRepeat {
    Off,
    All,
    One
}
