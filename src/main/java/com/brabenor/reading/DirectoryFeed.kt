/*
 * Loads and validates a reading directory of sections, groups and links for a language. `local`
 * first reads the per-language cache file and, if it is missing or rejected, falls back to the
 * bundled asset and then to an empty list. `refresh` downloads the feed, validates it through
 * `parseFeed`, and only then writes the raw bytes to the cache. Cache reads and writes share
 * `cacheLock`. `sections` applies the same structural limits to both the cached or downloaded feed
 * and the bundled asset.
 */
package com.brabenor.reading

import android.content.Context
import android.net.Uri
import android.util.AtomicFile
import java.io.File
import java.net.URI
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONObject

object DirectoryFeed {
    /**
     * Byte cap of 2 MiB, used for both the downloaded body and the cached file.
     */
    private const val limit = 2 * 1024 * 1024
    /**
     * Revision must be exactly 64 lowercase hex characters.
     */
    private val revisionPattern = Regex("[0-9a-f]{64}")
    private val cacheLock = Any()

    fun local(context: Context, language: String): List<DirectorySection> {
        // An unsupported language is read as "en" rather than rejected.
        val resolved = if (language in supportedLanguages) language else "en"
        return runCatching {
            val bytes = synchronized(cacheLock) {
                cache(context, resolved).openRead().use { input ->
                    val count = input.available()
                    // Rejects a cache whose reported size is zero or over `limit`, so the asset
                    // fallback is used instead.
                    check(count in 1..limit)
                    input.readBytes()
                }
            }
            parseFeed(bytes, resolved)
        }.getOrNull() ?: runCatching {
            // The bundled asset is one object keyed by language, so it skips the schema, locale
            // and revision checks in `parseFeed`.
            val root = context.assets.open("reader/navigation.json")
                .bufferedReader(Charsets.UTF_8)
                .use { JSONObject(it.readText()) }
            sections(root.getJSONArray(resolved))
        }.getOrDefault(emptyList())
    }

    /**
     * Returns null on any failure except cancellation, including an unsupported language failing
     * the `check`.
     */
    suspend fun refresh(context: Context, language: String): List<DirectorySection>? = try {
        check(language in supportedLanguages)
        val bytes = BookSource.read(
            URI("https://reader-feed.example/reader/v1/$language/navigation.json"),
            limit,
        )
        val result = parseFeed(bytes, language)
        val callerContext = coroutineContext
        synchronized(cacheLock) {
            // Re-checks cancellation under the lock, so a cancelled refresh never overwrites the
            // cache; the thrown exception is rethrown below.
            callerContext.ensureActive()
            // A failed cache write is ignored and the parsed result is still returned.
            runCatching { writeCache(cache(context, language), bytes) }
        }
        result
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        null
    }

    private fun cache(context: Context, language: String) =
        AtomicFile(File(context.cacheDir, "navigation-$language.json"))

    private fun writeCache(target: AtomicFile, bytes: ByteArray) {
        // `AtomicFile` writes to a separate file until `finishWrite`, so a failed write leaves the
        // previous cache intact.
        val output = target.startWrite()
        try {
            output.write(bytes)
            target.finishWrite(output)
        } catch (error: Exception) {
            target.failWrite(output)
            throw error
        }
    }

    private fun parseFeed(bytes: ByteArray, language: String): List<DirectorySection> {
        check(bytes.size in 1..limit)
        val root = JSONObject(
            bytes.decodeToString(throwOnInvalidSequence = true),
        )
        check(root.getInt("schemaVersion") == 1)
        check(root.getString("locale") == language)
        check(revisionPattern.matches(root.getString("revision")))
        return sections(root.getJSONArray("sections"))
    }

    private fun sections(rows: JSONArray): List<DirectorySection> {
        // These sets span the whole feed, so an id must be unique across all sections, groups or
        // links, not just within its parent.
        val sections = mutableSetOf<String>()
        val groups = mutableSetOf<String>()
        val links = mutableSetOf<String>()
        check(rows.length() in 1..256)
        return rows.mapRows { row ->
            val id = row.getString("id")
            val title = row.getString("title")
            val groupRows = row.getJSONArray("groups")
            check(
                validId(id) &&
                    sections.add(id) &&
                    validTitle(title) &&
                    groupRows.length() in 1..512,
            )
            DirectorySection(
                id = id,
                title = title,
                groups = groupRows.mapRows { groupRow ->
                    val groupId = groupRow.getString("id")
                    val groupTitle = groupRow.getString("title")
                    val linkRows = groupRow.getJSONArray("links")
                    check(
                        validId(groupId) &&
                            groups.add(groupId) &&
                            utf8Size(groupTitle) <= 4096 &&
                            linkRows.length() in 1..(20_000 - links.size),
                    )
                    DirectoryGroup(
                        id = groupId,
                        title = groupTitle,
                        links = linkRows.mapRows { linkRow ->
                            val linkId = linkRow.getString("id")
                            val linkTitle = linkRow.getString("title")
                            val summary = linkRow.getString("summary")
                            val linkUrl = linkRow.getString("url")
                            check(
                                validId(linkId) &&
                                    links.add(linkId) &&
                                    validTitle(linkTitle) &&
                                    utf8Size(summary) <= 16384 &&
                                    validUrl(linkUrl),
                            )
                            DirectoryLink(
                                id = linkId,
                                title = linkTitle,
                                summary = summary,
                                url = linkUrl,
                            )
                        },
                    )
                },
            )
        }
    }

    private fun validId(value: String): Boolean =
        value.isNotBlank() && utf8Size(value) <= 512 && value.none(Char::isISOControl)

    private fun validTitle(value: String): Boolean =
        value.isNotBlank() && utf8Size(value) <= 4096

    private fun validUrl(value: String): Boolean {
        if (utf8Size(value) > 16384 || value.any(Char::isWhitespace)) return false
        // A malformed URL throws here, and callers treat that as a rejected feed.
        val url = URI(value)
        val android = Uri.parse(value)
        val scheme = url.scheme
        val host = url.host
        return (scheme.equals("https", ignoreCase = true) ||
            scheme.equals("http", ignoreCase = true)) &&
            !host.isNullOrBlank() &&
            url.userInfo == null &&
            (url.port == -1 || url.port in 1..65535) &&
            android.scheme == scheme &&
            android.host == host &&
            android.port == url.port &&
            android.encodedAuthority == url.rawAuthority &&
            android.encodedPath == url.rawPath &&
            android.encodedQuery == url.rawQuery &&
            android.encodedFragment == url.rawFragment
    }

    /**
     * Counts UTF-8 bytes, not chars: "é" has length 1 but size 2.
     */
    private fun utf8Size(value: String) = value.encodeToByteArray().size

    private fun <T> JSONArray.mapRows(transform: (JSONObject) -> T): List<T> = buildList {
        // `getJSONObject` throws if an element is not an object.
        for (index in 0 until length()) add(transform(getJSONObject(index)))
    }
}
