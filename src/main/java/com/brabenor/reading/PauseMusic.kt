package com.brabenor.reading

/**
 * Wraps music.pause() as a plain () -> Unit callback.
 */
private class PauseMusic(
    private val music: ReaderMusic
) : () -> Unit { override fun invoke() { music.pause() } }
