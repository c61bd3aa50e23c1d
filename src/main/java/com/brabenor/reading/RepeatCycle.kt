/*
 * Exposes ReaderMusic.cycleRepeat as a no-argument function object through delegation.
 */
package com.brabenor.reading

private class RepeatCycle(
    music: ReaderMusic,
) : Function0<Unit> by music::cycleRepeat
