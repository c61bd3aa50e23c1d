/*
 * Tests book loading and narration against the stub hosts. Manifests come from a per-language
 * descriptor, or for zh from the legacy reader pages, and chapters are checked against their
 * SHA-256 digest. OfflineCache and OfflineBooks store downloaded copies under filesDir/offline and
 * remove them when a download goes wrong. PadNarrationControl is driven through Robolectric's
 * TextToSpeech shadow, with the main looper run by hand to stand in for engine callbacks. The
 * cache tests use waitFor, which keeps idling the main looper until the cache reports it is no
 * longer busy.
 */
package com.brabenor.reading

import android.app.Application
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class BookTest {
    @Before
    fun start() = Stubs.start()

    @Test
    fun manifestsComeFromTheDescriptorOrTheZhReaderPages() = runBlocking {
        val en = BookSource.manifest("blockchain", "en")
        assertEquals(listOf("preface", "ledger"), en.chapters.map { it.id })
        // Descriptor chapters carry a host-relative JSON path, which chapter() later fetches.
        assertEquals("/reader/v1/en/books/blockchain/chapters/ledger.json", en.chapters[1].path)
        // zh has no descriptor: the legacy index page gives the chapters.
        val zh = BookSource.manifest("blockchain")
        assertEquals("区块链" to listOf("序", "共享账本"), zh.title to zh.chapters.map { it.title })
        // Chapters taken from the legacy index page have no JSON path.
        assertEquals(null, zh.chapters[0].path)
    }

    @Test
    fun chaptersAreCheckedAgainstTheirDigest() = runBlocking {
        val book = BookSource.manifest("blockchain", "en")
        val blocks = BookSource.chapter(book, book.chapters[1])
        assertEquals(listOf("heading", "paragraph", "image"), blocks.map { it.type })
        // The same chapter with a forged digest; since the fetched bytes no longer match it,
        // chapter() must throw rather than return blocks.
        val forged = book.chapters[1].copy(sha256 = "0".repeat(64))
        assertThrows(IOException::class.java) { runBlocking { BookSource.chapter(book, forged) } }
        val zh = BookSource.manifest("blockchain")
        // Image blocks of a zh chapter come back with absolute media URLs on the books host.
        assertEquals("https://books.example/media/blockchain/ledger.png", BookSource.chapter(zh, zh.chapters[1]).last().url)
    }

    @Test
    fun tableRowsKeepTheirEmptyEdgeCells() {
        // In "\tQ1\tQ2", the leading tab yields an empty first cell, giving "", "Q1", "Q2". In
        // "Sales\t3\t", the trailing tab yields an empty last cell. The final newline adds no
        // third row.
        val table = normalizeReaderBlocks(listOf(Block("table", "\tQ1\tQ2\nSales\t3\t\n")))[0]
        assertEquals(listOf(listOf("", "Q1", "Q2"), listOf("Sales", "3", "")), table.rows)
    }

    @Test
    fun unknownBooksAreRefusedBeforeAnyRequest() {
        // An id outside the known books fails in both paths: manifest() throws IOException, while
        // OfflineBooks.download() throws IllegalArgumentException.
        assertThrows(IOException::class.java) { runBlocking { BookSource.manifest("atlas", "en") } }
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { OfflineBooks(File("unused")).download("atlas", { _, _ -> }, {}) }
        }
    }

    @Test
    fun downloadedBookIsReadBackFromDisk() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as Application
        val cache = OfflineCache(app)
        // The cache may still be busy from its own start-up, and downloadBook is only called after
        // that clears.
        waitFor { !cache.state.value.busy }
        cache.downloadBook("blockchain")
        waitFor { !cache.state.value.busy }
        val stored = cache.state.value.books.getValue("blockchain").manifest
        val folder = File(app.filesDir, "offline/books/blockchain")
        // A finished download leaves manifest.json in the book folder and no "blockchain.part"
        // staging copy.
        assertTrue(File(folder, "manifest.json").isFile && !File(app.filesDir, "offline/blockchain.part").exists())
        val blocks = cache.readChapter(stored, stored.chapters[1])
        // The chapter's image URL must map to an OfflineResource whose local file holds bytes, so
        // the image was stored along with the text.
        val image = OfflineResource.from(blocks.last().url)!!
        assertTrue(cache.localFile(image, "blockchain").length() > 0)
        assertEquals("共享账本", blocks.first().text)
    }

    @Test
    fun releaseChangedDuringDownloadDiscardsTheCopy() {
        // The release file served by the stub books host; its root comes from the "stubs.root"
        // property, or "stubs" if that is unset.
        val release = File(System.getProperty("stubs.root", "stubs"), "books.example/release.json")
        val original = release.readBytes()
        val directory = File(RuntimeEnvironment.getApplication().filesDir, "offline")
        try {
            assertThrows(IOException::class.java) {
                runBlocking {
                    OfflineBooks(directory).download("blockchain", { _, target ->
                        release.writeText("{\"releaseId\":\"2026-12-17.1\"}")
                        target.parentFile!!.mkdirs()
                        target.writeText("x")
                    }, {})
                }
            }
        } finally {
            // The served release file is restored even when the assertion fails, so later tests
            // see the original release.
            release.writeBytes(original)
        }
        // Once the release change is detected, neither the book folder nor the staging copy may
        // remain.
        assertFalse(File(directory, "books/blockchain").exists() || File(directory, "blockchain.part").exists())
    }

    @Test
    fun narrationSpeaksItsQueueInOrderPausesAndFinishes() {
        // A high-quality zh voice whose last flag says it needs no network connection, so the
        // engine has an offline voice to use.
        val voice = Voice("zh-voice", Locale.forLanguageTag("zh-CN"), Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet())
        ShadowTextToSpeech.addVoice(voice)
        val chunks = padNarrationChunks("", listOf(Block("heading", "第一章"), Block("paragraph", "账本是一份记录。")), "zh")
        val control = PadNarrationControl(RuntimeEnvironment.getApplication(), chunks, "zh", "en")
        // The first toggle creates the engine; onInit is then fired by hand as a successful start.
        control.toggle()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The whole queue is handed over before the engine reports any progress.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(listOf("第一章", "账本是一份记录。"), tts.spokenTextList)
        assertEquals("Pause narration", control.label)
        // A second toggle while speaking pauses: the label changes but the control stays active.
        control.toggle()
        assertEquals("Resume narration" to true, control.label to control.active)
        // A third toggle resumes. Once the looper idles, the queue has finished, so the label is
        // back to "Read aloud" and the control is inactive.
        control.toggle()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Read aloud" to false, control.label to control.active)
    }

    @Test
    fun narrationWithoutAnOfflineVoiceIsUnavailable() {
        // No voice is added in this test, so the engine starts without an offline voice for "en".
        val control = PadNarrationControl(RuntimeEnvironment.getApplication(), listOf("Hello."), "en", "en")
        control.toggle()
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(control.unavailable && !control.active)
    }

    /**
     * Gives up after 20 seconds of real time, idling the main looper and sleeping 20 ms per round.
     * The closing assert turns a timeout into a failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }
}
