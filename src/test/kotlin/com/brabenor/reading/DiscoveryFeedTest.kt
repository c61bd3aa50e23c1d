/*
 * Covers the discover feed for a locale in four ways: loading it from bundled assets, refreshing
 * it from the stub server into a per-locale cache file, refusing cached files whose locale or
 * schema do not match, and publishing a refreshed feed into Compose state. It also checks
 * full-text search against the bundled search index. Stubs.start() runs before every test that
 * fetches over the network.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiscoveryFeedTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is the file the "en" refresh writes and that localFeed reads in preference to the
     * bundled asset.
     */
    private val cache = File(context.cacheDir, "discover-en-2026-12-16-1.json")

    @Test
    fun localFeedComesFromAssetsThenFromItsRefresh() = runBlocking {
        Stubs.start()
        // Before any refresh, the feed comes from the bundled asset.
        val bundled = localFeed(context, "en")!!
        assertEquals(listOf("blog:spring-notes", "papers:shared-ledgers"), bundled.recent)
        assertEquals("https://books.example/en/services/advisory", bundled.services.single().url)
        assertEquals("https://books.example/en/solutions/training", bundled.solutions.single().url)
        val refreshed = DiscoveryFeed.refresh(context, "en")!!
        assertEquals("skills:update:new-lessons", refreshed.recent.first())
        assertTrue(cache.isFile)
        // After the refresh, the cache file exists and localFeed returns exactly the refreshed
        // feed. A refresh for "ja" yields null.
        assertEquals(refreshed, localFeed(context, "en"))
        assertNull(DiscoveryFeed.refresh(context, "ja"))
    }

    @Test
    fun cachedFeedOfAnotherLocaleOrSchemaIsRefused() {
        val bundled = localFeed(context, "en")
        val good = context.assets.open("reader/v1/en/discover.json").bufferedReader().readText()
        // Each bad copy changes either the locale or the schemaVersion. It also swaps an id, so a
        // feed read from the cache would differ from the bundled one. Equality with the bundled
        // feed proves the cache was refused.
        for (bad in listOf(good.replace("\"locale\":\"en\"", "\"locale\":\"zh\""), good.replace("\"schemaVersion\":1", "\"schemaVersion\":2"))) {
            cache.writeText(bad.replace("blog:spring-notes", "journal:open-questions"))
            assertEquals(bundled, localFeed(context, "en"))
        }
    }

    @Test
    fun refreshPublishesTheFeed() = runBlocking {
        Stubs.start()
        val current = Catalog("r", emptyList(), emptyList())
        val refreshed = mutableStateOf<Catalog?>(null)
        val discovery = mutableStateOf<DiscoveryFeed?>(null)
        val failed = mutableStateOf(false)
        // coroutineScope returns only after every coroutine launched in `this` has finished, so
        // the state is final before the assertions run.
        coroutineScope { refreshCatalogAndFeed(this, false, true, current, context, "zh", refreshed, discovery, failed) }
        assertEquals("skills:update:new-lessons", discovery.value!!.recent.first())
        assertTrue(File(context.cacheDir, "discover-zh-2026-12-16-1.json").isFile)
    }

    @Test
    fun searchUsesIndexedBodiesOnlyForTheirRevision() {
        val index = readSearchIndex(context, "en")
        val body = index.getValue("papers:public-goods")
        val entry = Entry("papers:public-goods", "en", "papers", "Public goods", "", "", "https://reader.example/en/papers/public-goods", "", "", emptyList(),
            source = ContentSource("/reader/v1/en/body/papers/public-goods.json", body.revision, 1))
        assertEquals(listOf(entry), searchReader(listOf(entry), "full text", "en", index, "all"))
        assertEquals(emptyList<Entry>(), searchReader(listOf(entry.copy(source = null)), "full text", "en", index, "all"))
        assertEquals(emptyMap<String, SearchBody>(), readSearchIndex(context, "ja"))
    }
}
