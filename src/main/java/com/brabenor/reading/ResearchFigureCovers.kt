/*
 * Picks a cover image URL for a reading entry. Without a source it takes the first qualifying
 * image block. With a source it tries, in order, a bundled cover whose revision matches the source
 * hash, the in-memory cache, and then the parsed article data. Only URLs that pass isImageUrl are
 * returned, and results found from parsed data are cached per source.
 */
package com.brabenor.reading

import android.content.Context
import android.util.LruCache
import java.net.URI
import java.util.Locale
import java.util.concurrent.CancellationException
import org.json.JSONObject

class ResearchFigureCovers(context: Context) {
    /**
     * If the asset is missing or the JSON is malformed, bundled is null and lookups skip straight
     * to the cache.
     */
    private val bundled = runCatching {
        val raw = context.assets.open("reader/figure-covers-v2.json").bufferedReader().use { it.readText() }
        JSONObject(raw)
    }.getOrNull()
    /**
     * Holds up to 128 entries. A cached figure with a null url means no cover was found, and it is
     * returned without parsing the data again.
     */
    private val resolved = LruCache<ContentSource, ResearchFigure>(128)
    suspend fun find(entry: Entry): String? {
        val source = entry.source ?: return entry.blocks.firstOrNull { it.type == "image" && it.url.isImageUrl() }?.url
        // A bundled cover is only trusted when it was built from the same revision of the article.
        bundled?.optJSONObject(entry.locale)?.optJSONObject(entry.id)?.let { bundledFigure ->
            if (bundledFigure.optString("revision") == source.sha256) return bundledFigure.optString("url").takeIf { it.isImageUrl() }
        }
        resolved[source]?.let { return it.url }
        val figure = try {
            val data = BookSource.articleData(entry)
            val parsed = JSONObject(data.decodeToString())
            BookSource.parseBlocks(parsed, entry.id, entry.locale, entry.url)
            // A locale mismatch throws IllegalStateException, which the catch turns into null
            // without caching it.
            check(parsed.getString("readingLocale") == entry.locale)
            val blocks = parsed.getJSONArray("blocks")
            // For example, the id "doi:42" gives "/journal/42/".
            val staticMarker = "/journal/${entry.id.substringAfter(':')}/"
            var fallback: String? = null
            for (index in 0 until blocks.length()) {
                val block = blocks.getJSONObject(index)
                val url = block.optString("url")
                if (!url.isImageUrl()) continue
                // The first image block wins at once. Only the first SVG link under the journal
                // marker is kept as a fallback, and a missing kind throws.
                when (block.getString("kind")) {
                    "image" -> {
                        ResearchFigure(url).also { resolved.put(source, it) }
                        return url
                    }
                    "link" -> if (fallback == null && URI(url).path.let { it.startsWith(staticMarker) && it.endsWith(".svg", ignoreCase = true) }) fallback = url
                }
            }
            ResearchFigure(fallback)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            return null
        }
        resolved.put(source, figure)
        return figure.url
    }
    /**
     * Requires https, the exact host, no explicit port, no user info, query or fragment, and a
     * listed extension. Malformed input yields false.
     */
    private fun String.isImageUrl() = try {
        val uri = URI(this)
        uri.scheme == "https" && uri.host == "figures.example" && uri.port == -1
            && uri.userInfo == null && uri.query == null && uri.fragment == null
            && uri.path.substringAfterLast('.').lowercase(Locale.ROOT) in imageExtensions
    } catch (_: Throwable) {
        false
    }
    private companion object { val imageExtensions = setOf("svg", "png", "jpg", "jpeg", "webp", "gif", "avif") }
}
