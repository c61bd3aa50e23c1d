/*
 * Handles a playlist row tap by starting that track unless its row is active and already playing
 * or loading, then closes the sheet.
 */
package com.brabenor.reading

private class PlaylistItemClick(
    private val active: Boolean,
    private val music: ReaderMusic,
    private val index: Int,
    private val onClose: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        if (!active || (!music.playing && !music.loading)) music.play(index)
        onClose()
    }
}
