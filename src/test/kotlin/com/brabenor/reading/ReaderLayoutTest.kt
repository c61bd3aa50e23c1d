package com.brabenor.reading

import org.junit.Assert.assertEquals
import org.junit.Test

/** A saved reading position follows its block when the article's blocks change. */
class ReaderLayoutTest {
    private val old = listOf(Block("heading", "One", anchor = "one"), Block("paragraph", "a"), Block("heading", "Two"), Block("paragraph", "b"))

    @Test
    fun restoreFindsTheSavedBlockInANewLayout() {
        val saved = ReaderLayout(old).capture(index = 4, offset = 30)
        assertEquals(4 to 30, ReaderLayout(old).restore(saved))
        val grown = listOf(Block("paragraph", "new")) + old
        assertEquals(5 to 0, ReaderLayout(grown).restore(saved))
        // Without the block itself the enclosing heading is used.
        assertEquals(1 to 0, ReaderLayout(listOf(old[2], old[0], old[1])).restore(saved))
    }
}
