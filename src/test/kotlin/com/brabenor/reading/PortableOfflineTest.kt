package com.brabenor.reading

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PortableOfflineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = PortableOffline(app)

    @Before fun start() = Stubs.start()

    private fun show(locale: String, onArticle: (Entry) -> Unit = {}, onBook: (BookManifest) -> Unit = {}): () -> ViewRootForTest {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PortableDownloads(store, locale, {}, {}, onArticle, onBook) }
        return { ComposeFinder.composeRoot(ShadowDialog.getLatestDialog().window!!.decorView)!! }
    }

    private fun waitForText(root: () -> ViewRootForTest, text: String) = waitUntil { ComposeFinder.findByText(root(), text) != null }

    private fun last(root: ViewRootForTest, text: String) =
        ComposeFinder.nodes(root).last { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    @Test fun installsOpensAndDeletesPacks() {
        var article: Entry? = null
        var book: BookManifest? = null
        val root = show("en", { article = it }, { book = it })
        waitForText(root, "Essays")
        assertNotNull(ComposeFinder.findByText(root(), "Blockchain"))
        ComposeFinder.click(ComposeFinder.findByText(root(), "Download")!!)
        waitUntil { store.installed("en").size == 1 && ComposeFinder.findByText(root(), "Up to date") != null }
        ComposeFinder.click(ComposeFinder.findByText(root(), "Download")!!)
        waitUntil { store.installed("en").size == 2 && ComposeFinder.findByText(root(), "Download") == null }

        // An article pack lists its articles; a book pack opens the book.
        ComposeFinder.click(last(root(), "Essays"))
        ComposeFinder.click(ComposeFinder.findByText(root(), "Quiet work")!!)
        assertEquals("journal:quiet-work", article!!.id)
        assertEquals("Work done quietly.", article!!.blocks.first().text)
        assertEquals(ArticleBodySource.Installed, store.article(article!!, false)!!.source)
        ComposeFinder.click(ComposeFinder.findByText(root(), "Close")!!)
        ComposeFinder.click(last(root(), "Blockchain"))
        assertEquals("blockchain", book!!.id)
        assertEquals("A ledger kept by many.", store.chapter(book!!, book!!.chapters.single())!!.first().text)

        ComposeFinder.click(ComposeFinder.findByText(root(), "Delete")!!)
        waitUntil { store.installed("en").size == 1 }
        assertEquals(1, File(app.filesDir, "offline/reader-packs-v1").listFiles()!!.count { it.name.startsWith("pack-en-") })
    }

    @Test fun anEmptyListIsNoFailureButABadIndexIs() {
        val empty = show("ko")
        ComposeFinder.idle()
        waitUntil { ComposeFinder.findByText(empty(), PortableCopy.TITLE.text("ko")) != null }
        Thread.sleep(500); ComposeFinder.idle()
        assertNull(ComposeFinder.findByText(empty(), PortableCopy.FAILED.text("ko")))
        // The ja index declares another locale.
        waitForText(show("ja"), PortableCopy.FAILED.text("ja"))
    }

    @Test fun refusesAPackWithAWrongDigestSizeOrLocale() {
        val offer = runBlocking { store.offers("en") }!!.first { it.id == "essays" }
        val raw = File("stubs/reader-library.example${offer.path}").readBytes()
        fun refused(block: suspend () -> Unit) = assertTrue(runCatching { runBlocking { block() } }.isFailure)
        refused { store.install(offer.copy(revision = "0".repeat(64)), "en", raw) }
        refused { store.install(offer.copy(bytes = offer.bytes - 10), "en") }
        refused { store.install(offer, "ja", raw) }
        assertTrue(store.installed("en").isEmpty() && store.installed("ja").isEmpty())
        runBlocking { store.install(offer, "en", raw) }
        assertEquals(listOf("essays"), store.installed("en").map { it.id })
    }
}
