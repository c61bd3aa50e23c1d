/*
 * Renders a reader poster to a bitmap with native graphics and reads its QR code back with ZXing,
 * then checks which URLs isReaderWebUrl accepts.
 */
package com.brabenor.reading

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The poster's QR code carries the link, and only web links of the reader are accepted. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReaderPosterTest {
    @Test
    fun posterQrCodeReadsBackAsTheLink() {
        val poster = readerPosterBitmap(morningNotes.title, morningNotes.url)
        // Copies the ARGB pixels row by row with the stride equal to the width, the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(poster.width * poster.height).also { poster.getPixels(it, 0, poster.width, 0, 0, poster.width, poster.height) }
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(poster.width, poster.height, pixels))))
        assertEquals(morningNotes.url, code.text)
        // Building a poster for an http link throws.
        assertTrue(runCatching { readerPosterBitmap("x", "http://reader.example/en/") }.isFailure)
    }

    @Test
    fun readerWebUrlsAreHttpsWithAHostOnTheDefaultPort() {
        assertTrue(isReaderWebUrl("https://reader-site.example/en/blog/web-note#note"))
        // Each rejected form breaks one rule: plain http, user info, a non-default port, another
        // scheme, or no URL at all; the URL itself is the failure message.
        listOf("http://reader.example/", "https://user@reader.example/", "https://reader.example:8443/", "mailto:a@b.example", "not a url")
            .forEach { assertFalse(it, isReaderWebUrl(it)) }
    }
}
