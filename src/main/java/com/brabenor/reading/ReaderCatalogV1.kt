/*
 * Downloads a per-language reader catalog from a fixed origin, verifies it, caches it and loads
 * the best local copy. refresh fetches a manifest, picks the descriptor for the language,
 * downloads the catalog within its declared size and checks the SHA-256. It parses the catalog
 * before writing it atomically to a cache keyed by the bundled release id. local reads that cache,
 * then the bundled asset, then a cache stored without a release id. parse builds Entry objects,
 * fills gaps from legacy entries with the same id, and checks every url through identity.
 */
package com.brabenor.reading

import android.content.Context
import android.util.AtomicFile
import kotlin.io.use
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.security.MessageDigest

/** 阅读目录的远程同步与本地解析。 */
object ReaderCatalogV1 {
    private const val origin = "https://reader.example"
    private const val prefix = "/reader/v1/"
    /**
     * 2 shl 20 is 2,097,152 bytes, the size ceiling for every catalog, whether downloaded, cached
     * or bundled.
     */
    private const val maximumBytes = 2 shl 20

    val languages = listOf("", "", "", "", "", "", "")
    // 目录 kind 与阅读器路由共享同一集合。
    private val kinds = setOf("journal", "papers", "books", "blog", "meditation", "skills")

    /**
     * Returns a stable id for a reader URL. It returns null for a malformed URL, one off the fixed
     * https host, or one with a port, user info or query. It also returns null for an unknown
     * language or kind.
     */
    fun identity(value: String): String? {
        val uri = runCatching { URI(value) }.getOrNull() ?: return null
        if (uri.scheme != "https" || uri.host != "reader.example" ||
            uri.port != -1 || uri.userInfo != null || uri.query != null
        ) return null
        val segments = uri.path.trim(*charArrayOf()).split(*charArrayOf())
        val language = segments.getOrNull(0)
        val kind = segments.getOrNull(1)
        if (language !in languages || kind !in kinds) return null
        // Meditation ids come from a non-empty fragment and need four path segments. Other kinds
        // reject any fragment. Skills updates need four segments and the rest need three.
        return if (kind == "meditation") {
            if (segments.size != 4 || uri.fragment?.takeIf(String::isNotEmpty) == null) null
            else "meditation:${uri.fragment}"
        } else if (uri.fragment == null) {
            when {
                kind == "skills" && segments.size == 4 && segments[2] == "updates" ->
                    "skills:update:${segments[3]}"
                segments.size == 3 -> "$kind:${segments[2]}"
                else -> null
            }
        } else null
    }

    /**
     * Returns null only when every source fails. The unversioned cache is tried last, and only
     * when a bundled release id exists.
     */
    fun local(context: Context, language: String, legacy: List<Entry>): List<Entry>? {
        val current = bundledReaderReleaseId(context)
        return localCached(context, language, legacy, current)
            ?: localBundled(context, language, legacy)
            ?: if (current == null) null else localCached(context, language, legacy, null)
    }

    private fun localCached(context: Context, language: String, legacy: List<Entry>, releaseId: String?): List<Entry>? =
        runCatching { parse(cache(context, language, releaseId).readFully(), language, legacy) }.getOrNull()

    private fun localBundled(context: Context, language: String, legacy: List<Entry>): List<Entry>? =
        runCatching {
            parse(context.assets.open(path(language).trimStart(*charArrayOf())).use { it.readBytes() }, language, legacy)
        }.getOrNull()

    /**
     * Throws on any network, JSON or check failure. The cache changes only after the whole catalog
     * has been verified and parsed.
     */
    fun refresh(context: Context, language: String, legacy: List<Entry>): Pair<String, List<Entry>> {
        // The manifest download is capped at 32,768 bytes.
        val manifest = org.json.JSONObject(download("${prefix}manifest.json", 32_768).decodeToString())
        check(manifest.getInt("schemaVersion") == 1)
        val locales = manifest.getJSONArray("locales")
        val descriptor = (0 until locales.length())
            .map(locales::getJSONObject)
            .single { it.getString("code") == language }
        val expectedBytes = descriptor.getInt("bytes")
        check(descriptor.getString("catalogPath") == path(language) && expectedBytes in 1..maximumBytes)
        // The declared size is also the download limit, so an oversized body fails before hashing.
        val data = download(path(language), expectedBytes)
        val hash = MessageDigest.getInstance("SHA-256").digest(data)
            .joinToString("") { "".format(it) }
        check(data.size == expectedBytes && hash == descriptor.getString("sha256"))

        // 写入缓存前先完整解析并验证目录。
        val remote = parse(data, language, legacy)
        val cached = cache(context, language, bundledReaderReleaseId(context))
        // startWrite followed by finishWrite or failWrite keeps a partial write from replacing the
        // previous cache. The original error is then rethrown.
        val output = cached.startWrite()
        try {
            output.write(data)
            cached.finishWrite(output)
        } catch (error: Exception) {
            cached.failWrite(output)
            throw error
        }
        // Returns the first 12 characters of the hash string with the parsed entries.
        return hash.take(12) to remote
    }

    @Throws(URISyntaxException::class, JSONException::class)
    internal fun parse(data: ByteArray, language: String, legacy: List<Entry>): List<Entry> {
        // Rejects empty or oversized data, a schema other than 1, and a locale that differs from
        // the requested language.
        check(data.size in 1..maximumBytes)
        val root = org.json.JSONObject(data.decodeToString())
        check(root.getInt("schemaVersion") == 1 && root.getString("locale") == language)
        // Only legacy entries of the same locale are merged. With duplicate ids, associateBy keeps
        // the last one.
        val legacyById = legacy.filter { it.locale == language }.associateBy { it.id }
        val items = root.getJSONArray("items")
        val seen = HashSet<String>()
        val entries = (0 until items.length()).mapNotNull { index ->
            val item = items.getJSONObject(index)
            val id = item.getString("")
            val kind = item.getString("kind")
            // A duplicate id fails the whole catalog, even when the duplicate has an unknown kind,
            // because this check runs before the kind filter.
            check(seen.add(id))
            // 未知类型的条目直接跳过。
            if (kind !in kinds) return@mapNotNull null
            val url = item.getString("url")
            val title = item.getString("title")
            // The url must map back to the same id through identity, and its path must start with
            // the language segment.
            check(identity(url) == id && URI(url).path.startsWith("/$language/") && title.isNotBlank())
            val old = legacyById[id]
            // Missing date and category fields fall back to the legacy entry, then to empty. The
            // category label tries categoryLabel, then statusLabel. blocks and legacyId come only
            // from the legacy entry.
            Entry(
                id = id,
                locale = language,
                section = kind,
                title = title,
                summary = item.getString("summary"),
                date = item.optString("date", old?.date.orEmpty()),
                url = url,
                category = item.optString("categoryLabel", item.optString("statusLabel", old?.category.orEmpty())),
                categoryId = item.optString("category", old?.categoryId.orEmpty()),
                blocks = old?.blocks ?: emptyList(),
                legacyId = old?.legacyId,
                coverUrl = item.optString("coverUrl").takeIf(String::isNotBlank),
                readingLocale = item.optString("readingLocale", language).also { check(it in languages) },
                version = item.optString("version"),
                source = ContentSource.parse(item, language, id, kind)
            )
        }
        // 空目录视为无效。
        check(entries.isNotEmpty())
        return entries
    }

    private fun cache(context: Context, language: String, releaseId: String?): AtomicFile {
        check(language in languages)
        return AtomicFile(readerCacheFile(context, "reader-v1-$language", releaseId))
    }

    private fun path(language: String): String {
        check(language in languages)
        return "$prefix$language/catalog.json"
    }

    @Throws(IOException::class, URISyntaxException::class)
    private fun download(path: String, limit: Int): ByteArray {
        // Each call opens its own connection, which the finally block always disconnects.
        val connection = URI("$origin$path").toURL().openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 6_000
            connection.readTimeout = 6_000
            // Redirects are not followed, so a redirect response fails the 200 check below.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            check(connection.responseCode == 200)
            return connection.inputStream.use { input ->
                ByteArrayOutputStream().also { output ->
                    val buffer = ByteArray(8_192)
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        // Fails on the first chunk that pushes the total past limit. With a limit
                        // of 32,768, a body of 32,769 bytes fails.
                        check(output.size() + count <= limit)
                        output.write(buffer, 0, count)
                    }
                }.toByteArray()
            }
        } finally {
            connection.disconnect()
        }
    }
}
