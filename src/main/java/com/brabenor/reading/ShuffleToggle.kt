/*
 * Exposes ReaderMusic.toggleShuffle as a no-argument function object through delegation.
 */
package com.brabenor.reading

private class ShuffleToggle(
    music: ReaderMusic,
) : Function0<Unit> by music::toggleShuffle
