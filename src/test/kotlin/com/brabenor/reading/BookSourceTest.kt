/*
 * Checks that BookSource.releaseId() returns the release id served by the stub books host, which
 * is started just before the call.
 */
package com.brabenor.reading

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookSourceTest {
    @Test
    fun releaseIdComesFromTheBooksHost() = runBlocking {
        Stubs.start()
        assertEquals("2026-12-16-1", BookSource.releaseId())
    }
}
