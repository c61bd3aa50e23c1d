package com.brabenor.reading

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The order in which an article body is looked for: verified cache, network, bundled blocks, web page. */
@RunWith(RobolectricTestRunner::class)
class ReaderArticleLoadTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun online() {
        Stubs.start()
        goOnline(app)
    }

    private fun load(entry: Entry) = runBlocking { remoteArticle(app, entry, PortableOffline(app)) }!!

    @Test
    fun verifiedCacheComesBeforeTheNetwork() {
        val body = File("stubs/books.example/reader/v1/en/body/journal/morning-notes.json").readBytes()
            .decodeToString().replace("Morning", "Kept").toByteArray()
        val sha = readerDigest(body)
        File(app.filesDir, "offline/reader-articles").apply { mkdirs() }
            .resolve(readerDigest("en:journal:morning-notes".toByteArray()) + ".verified").writeBytes("$sha\n".toByteArray() + body)
        val cached = load(morningNotes.copy(source = ContentSource("/reader/v1/en/body/journal/morning-notes.json", sha, body.size)))
        assertEquals(ArticleBodySource.Cached to "Kept", cached.source to cached.blocks.first().text)
    }

    @Test
    fun networkThenBundledThenWebThenUnavailable() {
        val online = load(morningNotes)
        assertEquals(ArticleBodySource.Online to "Morning", online.source to online.blocks.first().text)
        val missing = morningNotes.copy(id = "journal:missing", url = "https://reader.example/en/journal/missing",
            blocks = listOf(Block("paragraph", "Bundled text")))
        assertEquals(ArticleBodySource.Bundled, load(missing).source)
        val web = morningNotes.copy(id = "blog:web-note", section = "blog", url = "https://reader-site.example/en/blog/web-note")
        assertEquals(listOf("Web note", "A page read from the website."), load(web).blocks.map { it.text })
        assertEquals(ArticleBodySource.Unavailable, load(web.copy(id = "blog:gone", url = "https://reader-site.example/en/blog/gone")).source)
    }
}

internal val morningNotes = Entry(
    "journal:morning-notes", "en", "journal", "Morning notes", "A morning note.", "2026-01-01",
    "https://reader.example/en/journal/morning-notes", "Journal", "journal", emptyList(),
)

/** Gives Robolectric's active network the internet capability the loaders ask for. */
internal fun goOnline(app: Application) {
    val manager = app.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}
