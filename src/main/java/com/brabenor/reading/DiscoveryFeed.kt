/*
 * Loads a locale's discovery feed: featured and recent ids plus service and solution routes. Both
 * the offline `local` path and the network `refresh` path go through `parse`, and either one
 * returns null rather than throwing on a failed read or invalid document. `refresh` caches the raw
 * text only after it parses, keyed by the bundled release id.
 */
package com.brabenor.reading

import android.content.Context
import java.net.URI
import java.util.concurrent.CancellationException
import org.json.JSONObject

data class DiscoveryFeed(
    val featured: List<String>,
    val recent: List<String>,
    val services: List<PublishedRoute>,
    val solutions: List<PublishedRoute>,
) {
    companion object {
        fun local(context: Context, locale: String): DiscoveryFeed? {
            // Prefer the cache for the bundled release, then the bundled asset,
            // and only then a cache written without a release id.
            val releaseId = bundledReaderReleaseId(context)
            return readCached(context, locale, releaseId)
                ?: readBundled(context, locale)
                ?: releaseId?.let { readCached(context, locale, null) }
        }

        private fun readCached(context: Context, locale: String, releaseId: String?): DiscoveryFeed? =
            runCatching { parse(context.cache(locale, releaseId).readText(), locale) }.getOrNull()

        private fun readBundled(context: Context, locale: String): DiscoveryFeed? =
            runCatching {
                context.assets.open("reader/v1/$locale/discover.json")
                    .bufferedReader().use { parse(it.readText(), locale) }
            }.getOrNull()

        suspend fun refresh(context: Context, locale: String): DiscoveryFeed? =
            try {
                val raw = BookSource.fetch("https://books.example/reader/v1/$locale/discover.json", 128000)
                parse(raw, locale).also {
                    // A failed cache write is swallowed, so the freshly parsed feed is still
                    // returned.
                    runCatching { atomicWrite(context.cache(locale, bundledReaderReleaseId(context)), raw.toByteArray()) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }

        private fun Context.cache(locale: String, releaseId: String?) =
            readerCacheFile(this, "discover-$locale", releaseId)

        private fun parse(raw: String, locale: String): DiscoveryFeed {
            val root = JSONObject(raw)
            check(root.getInt("schemaVersion") == 1 && root.getString("locale") == locale)
            // Ids keep their order and duplicates.
            fun ids(key: String) = root.getJSONArray(key).let { array -> List(array.length()) { array.getString(it) } }
            fun routes(key: String) = root.getJSONArray(key).rows().map {
                val url = it.getString("url")
                val uri = URI(url)
                // For locale "en" and key "services", a URL must be https on books.example with a
                // path like "/en/services/x"; any mismatch throws, rejecting the whole feed.
                check(uri.scheme == "https" && uri.host == "books.example" && uri.path.startsWith("/$locale/$key/"))
                PublishedRoute(it.getString("title"), url)
            }.distinctBy { it.url }
            return DiscoveryFeed(ids("featured"), ids("recent"), routes("services"), routes("solutions"))
        }
    }
}
