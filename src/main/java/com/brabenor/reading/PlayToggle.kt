/*
 * Exposes ReaderMusic.toggle as a no-argument function object through delegation.
 */
package com.brabenor.reading

private class PlayToggle(
    music: ReaderMusic,
) : Function0<Unit> by music::toggle
