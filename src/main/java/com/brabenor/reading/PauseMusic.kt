/*
 * Function object that pauses the given ReaderMusic when it is invoked as a () -> Unit.
 */
package com.brabenor.reading

internal class PauseMusic(
    private val music: ReaderMusic
) : () -> Unit { override fun invoke() { music.pause() } }
