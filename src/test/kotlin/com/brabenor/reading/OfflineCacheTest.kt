/*
 * Exercises the offline cache under Robolectric. Each test builds an OfflineCache and waits for it
 * to go idle, then drives a download, opens a cached file or works the settings UI. It checks the
 * cache's state flow, the files on disk and the "offline" shared preferences. Downloads finish on
 * real time while state changes arrive through the main looper, so every wait goes through
 * waitUntil, which does both. Stubs.start is called before each test, and the downloaded bytes are
 * compared against files under the stubs directory.
 */
package com.brabenor.reading

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Waits on real time for IO while letting the main looper run the view model's coroutines. */
fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
    // The deadline is in real milliseconds: with the default of 20 seconds, a condition that never
    // becomes true fails after about 20 s instead of hanging the run.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        // check throws IllegalStateException with "timed out", which fails the calling test.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each round sleeps 20 ms so background IO can progress, then idles the paused main looper
        // so posted continuations and state updates run before done is asked again.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class OfflineCacheTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * All test URLs share this base, so they match files under stubs/books.example/offline, as the
     * byte comparison below relies on.
     */
    private val base = "https://books.example/offline"

    @Before fun start() = Stubs.start()

    /**
     * A fixed entry whose only varying part is its blocks; the tests download it under the key
     * "en:papers:notes", built from its locale and id.
     */
    private fun entry(vararg blocks: Block) =
        Entry("papers:notes", "en", "papers", "Notes", "", "", "https://reader.example/en/papers/notes", "", "", blocks.toList())

    /**
     * The cache can be busy right after construction; the settings test depends on it having
     * measured a file written before it was built, so each test starts from an idle cache.
     */
    private fun idleCache() = OfflineCache(app).also { cache -> waitUntil { !cache.state.value.busy } }

    @Test fun downloadsAnEntryAndOpensItsFileThroughTheFileProvider() {
        val cache = idleCache()
        // Three resources, an SVG image, a PNG image and a PDF link; offlineResources turns the
        // blocks into what download fetches, and the wait below expects all three as stored files.
        val item = entry(Block("image", "Figure", url = "$base/figure.svg"), Block("image", "Photo", url = "$base/figure.png"), Block("link", "Notes", url = "$base/notes.pdf"))
        cache.download("en:papers:notes", item.offlineResources())
        // Waiting for idle and three files together means the test goes on only once every
        // resource is stored, not at an idle moment before the download began.
        waitUntil { !cache.state.value.busy && cache.state.value.files.size == 3 }
        assertEquals(0, cache.state.value.failedFiles)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // openCachedReaderResource returns true when it handled the URL from the cache, here by
        // starting a view activity the shadow records.
        assertTrue(openCachedReaderResource(activity, "$base/notes.pdf", cache, cache.state.value, "en"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        // The content URI's authority is the app's FileProvider authority, so the PDF is handed
        // out through the provider and not as a raw file path.
        assertEquals("com.brabenor.reading.offline", intent.data!!.authority)
        // localFile maps the resource to its path in the cache; its bytes must equal the stub file
        // byte for byte.
        val local = cache.localFile(OfflineResource.from("$base/notes.pdf")!!)
        assertArrayEquals(File("stubs/books.example/offline/notes.pdf").readBytes(), local.readBytes())
        // A link that was never downloaded is left to the caller.
        assertFalse(openCachedReaderResource(activity, "$base/other.pdf", cache, cache.state.value, "en"))
    }

    @Test fun refusesAnHtmlPageServedForAFile() {
        val cache = idleCache()
        // The stub at error.pdf is served as an HTML page, which the cache must refuse to store as
        // the PDF.
        cache.download("en:papers:notes", entry(Block("link", "Broken", url = "$base/error.pdf")).offlineResources())
        // A failure count above zero shows the download actually ran; idleness alone could be seen
        // before it started.
        waitUntil { !cache.state.value.busy && cache.state.value.failedFiles > 0 }
        assertTrue(cache.state.value.files.isEmpty())
    }

    @Test fun settingsDeleteTheCacheAndTheWarningKeepsItPast200Mb() {
        // A 210,000,000-byte file is placed in the cache directory before the cache exists, so the
        // first measurement already exceeds the 200 MB warning threshold.
        val directory = File(app.filesDir, "offline").apply { mkdirs() }
        RandomAccessFile(File(directory, "big.bin"), "rw").use { it.setLength(210_000_000L) }
        val cache = idleCache()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val manual = mutableStateOf(false)
        activity.setContent {
            val offline = cache.state.collectAsState()
            OfflineSettingsContent(manual, offline, remember { mutableStateOf("en") })
            // As the shell shows it: asked for, or warned past 200 MB.
            if (!offline.value.busy && offline.value.bytes > 0 && (manual.value || offline.value.shouldWarn)) {
                OfflineCacheDialog(offline.value, "en", manual.value, onKeep = {
                    if (offline.value.shouldWarn) cache.keep()
                    manual.value = false
                }, onDelete = {
                    manual.value = false
                    cache.clear()
                })
            }
        }
        ComposeFinder.idle()
        // The warning dialog is the topmost root, so its title is looked up there and not in the
        // activity's own root.
        assertNotNull(ComposeFinder.findByText(ComposeFinder.topRoot(), "Offline reading cache exceeds 200 MB"))
        ComposeFinder.click(ComposeFinder.findByText(ComposeFinder.topRoot(), "Keep files")!!)
        // Keeping stores the current byte count, 210,000,000, as keptAt, both in state and in the
        // "offline" preferences.
        waitUntil { cache.state.value.keptAt == 210_000_000L }
        assertEquals(210_000_000L, app.getSharedPreferences("offline", 0).getLong("keptAt", 0))

        val root = ComposeFinder.root(activity)
        // The settings screen shows the size in decimal megabytes: 210,000,000 bytes reads as "210
        // MB".
        assertNotNull(ComposeFinder.findByText(root, "210 MB"))
        // With the warning kept, the dialog can only open again through manual, so this settings
        // button has to set it; the Cancel button marks the manual form.
        ComposeFinder.click(ComposeFinder.findByText(root, "Delete cache")!!)
        val dialog = ComposeFinder.topRoot()
        assertNotNull(ComposeFinder.findByText(dialog, "Cancel"))
        // The dialog's title reads "Delete cache" too; its button comes after it.
        ComposeFinder.click(ComposeFinder.nodes(dialog).last { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "Delete cache" })
        // clear deletes the whole offline directory; bytes returning to 0 while not busy marks the
        // end.
        waitUntil { !cache.state.value.busy && cache.state.value.bytes == 0L }
        assertFalse(directory.exists())
        // The settings row no longer shows the old size once the state has updated.
        assertNull(ComposeFinder.findByText(root, "210 MB"))
    }
}
