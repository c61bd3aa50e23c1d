/*
 * Tests readMusic against the bundled library and against asset sets built at runtime with
 * contextWithAssets. One invalid track empties the whole library, while an unusable cover only
 * drops that cover. contextWithAssets is internal, so other tests can give readMusic any asset
 * set.
 */
package com.brabenor.reading

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// A context whose assets hold only the given files (path to text).
internal fun contextWithAssets(vararg files: Pair<String, String>): Context {
    // Files are zipped under "assets/" into a temporary .apk that is deleted when the JVM exits.
    val apk = File.createTempFile("assets", ".apk").apply { deleteOnExit() }
    ZipOutputStream(apk.outputStream()).use { zip ->
        files.forEach { (path, text) -> zip.putNextEntry(ZipEntry("assets/$path")); zip.write(text.toByteArray()) }
    }
    // ApkAssets and AssetManager.Builder are not in the public SDK, so they are reached by
    // reflection.
    val apkAssets = Class.forName("android.content.res.ApkAssets").getMethod("loadFromPath", String::class.java).invoke(null, apk.path)
    val builder = Class.forName("android.content.res.AssetManager\$Builder").getConstructor().newInstance()
    builder.javaClass.getMethod("addApkAssets", apkAssets.javaClass).invoke(builder, apkAssets)
    val assets = builder.javaClass.getMethod("build").invoke(builder) as AssetManager
    // Overrides only getAssets; every other call goes to the application context.
    return object : ContextWrapper(ApplicationProvider.getApplicationContext()) { override fun getAssets() = assets }
}

@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {
    /**
     * One track object with title, artist, audio and cover, as readMusic expects them.
     */
    private fun entry(audio: String, cover: String = "c-1.png") = """{"title":"T","artist":"A","audio":"$audio","cover":"$cover"}"""

    @Test
    fun bundledLibraryStreamsFromTheMediaHost() {
        // Relative audio and cover names resolve to URLs on the media host; the fourth bundled
        // track has no cover.
        val tracks = readMusic(ApplicationProvider.getApplicationContext())
        assertEquals(4, tracks.size)
        assertEquals("https://reader-media.example/media/music/first-tone.mp3", tracks[0].audio)
        assertEquals("https://reader-media.example/media/music/first-cover.png", tracks[0].coverUrl)
        assertNull(tracks[3].coverUrl)
    }

    @Test
    fun oneBadEntryEmptiesTheLibraryAndABadCoverIsDropped() {
        // Two good tracks give 2. A "../" audio path, or a track missing its artist and cover,
        // empties the list. A ".gif" cover keeps the track with a null coverUrl.
        assertEquals(2, readMusic(contextWithAssets("music/library.json" to """{"tracks":[${entry("a.mp3")},${entry("b.mp3")}]}""")).size)
        assertEquals(0, readMusic(contextWithAssets("music/library.json" to """{"tracks":[${entry("a.mp3")},${entry("../b.mp3")}]}""")).size)
        assertEquals(0, readMusic(contextWithAssets("music/library.json" to """{"tracks":[${entry("a.mp3")},{"title":"T","audio":"b.mp3"}]}""")).size)
        assertNull(readMusic(contextWithAssets("music/library.json" to """{"tracks":[${entry("a.mp3", "c.gif")}]}"""))[0].coverUrl)
    }
}
