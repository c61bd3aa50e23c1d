/*
 * Downloads, validates, caches and serves offline reading packs, stored as JSON files under the
 * app's files directory. offers reads a per-locale index of PortableOffer entries and falls back
 * to a cached copy. install checks one pack completely, writes it atomically and stores the parsed
 * result in a memory map keyed by file name. pack, installed, article, chapter and image read
 * through that map and load files on a miss, while writeLock serializes install and remove.
 */
package com.brabenor.reading

import android.util.AtomicFile
import java.io.File
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import java.net.URI
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val origin="https://reading.example"
private const val maxPack=32*1024*1024
internal val slug=Regex("[a-z0-9]+(?:-[a-z0-9]+)*")
internal val sha=Regex("[0-9a-f]{64}")
internal fun digest(data:ByteArray)=MessageDigest.getInstance("SHA-256").digest(data).joinToString(""){"%02x".format(it)}
internal fun JSONArray?.orEmpty()=this?:JSONArray()
internal fun JSONArray.rows():List<JSONObject> =(0 until length()).map{getJSONObject(it)}

/**
 * On any failure the temporary write is discarded and the error rethrown, so the previous file
 * content stays in place.
 */
fun atomicWrite(target:File,data:ByteArray){target.parentFile?.mkdirs();val store=AtomicFile(target);val stream=store.startWrite();try{stream.write(data);store.finishWrite(stream)}catch(error:Exception){store.failWrite(stream);throw error}}

class PortableOffline(context: Context) {
    private val root = File(context.filesDir, "offline/reader-packs-v1")
    private val writeLock = Mutex()
    /**
     * Cache of parsed packs keyed by file name, such as pack-en-book-x.json, and guarded by
     * synchronized(memory) rather than writeLock.
     */
    private val memory = linkedMapOf<String, InstalledPack>()

    // Falls back to the last cached index when the download or its validation fails, and gives
    // null when neither is usable.
    suspend fun offers(locale: String): List<PortableOffer>? {
        val index = File(root, "index-$locale.json")
        return try {
            val data = BookSource.read(URI("https://reader-library.example/reader/v1/$locale/offline.json"), 128_000).decodeToString()
            // The cache write is best effort, so a storage error never discards a list that has
            // just been parsed.
            parseOffers(locale, data).also { runCatching { atomicWrite(index, data.toByteArray()) } }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not treated as a download failure and answered from
            // the cache.
            throw e
        } catch (e: Exception) {
            runCatching { parseOffers(locale, index.readText()) }.getOrNull()
        }
    }

    private fun parseOffers(locale: String, text: String): List<PortableOffer> {
        val root = JSONObject(text)
        check(root.getInt("schemaVersion") == 1 && root.getString("locale") == locale)
        val values = root.getJSONArray("packages").rows().map { item ->
            val id = item.getString("id")
            val path = item.getString("path")
            val revision = item.getString("revision")
            val bytes = item.getInt("bytes")
            // The path must be derived exactly: locale en, id book-x and revision r give
            // /reader/v1/en/packs/book-x-r.json.
            check(slug.matches(id) && sha.matches(revision) && bytes in 1..maxPack && path == "/reader/v1/$locale/packs/$id-$revision.json")
            PortableOffer(id, item.getString("title"), item.getString("kind"), path, revision, bytes, item.getInt("count"))
        }
        // A duplicate id rejects the whole index rather than keeping one of the entries.
        check(values.distinctBy { it.id }.size == values.size)
        return values
    }

    suspend fun install(offer: PortableOffer, locale: String) {
        // offer.bytes is passed to the read, and the overload below also requires an exact length
        // match.
        val raw = BookSource.read(URI("https://reader-library.example${offer.path}"), offer.bytes)
        install(offer, locale, raw)
    }

    // Validates the whole pack (hash, entries, images) before it replaces the stored file.
    internal suspend fun install(offer: PortableOffer, locale: String, raw: ByteArray) = writeLock.withLock {
        // require reports a malformed offer as an argument error, while the check calls below
        // reject bad content.
        require(offer.bytes in 1..maxPack && slug.matches(offer.id) && sha.matches(offer.revision))
        // The revision is the SHA-256 of the exact pack bytes, so any changed byte fails here.
        check(raw.size == offer.bytes && digest(raw) == offer.revision)
        // Malformed UTF-8 throws instead of being replaced.
        val data = JSONObject(raw.decodeToString(throwOnInvalidSequence = true))
        // A missing chapters or articles array counts as empty, and the combined total must equal
        // offer.count.
        val entries = data.optJSONArray("chapters").orEmpty().rows() + data.optJSONArray("articles").orEmpty().rows()
        check(
            data.getInt("schemaVersion") == 1 && data.getString("locale") == locale &&
                data.getString("id") == offer.id && data.getString("kind") == offer.kind && entries.size == offer.count,
        )
        check(entries.distinctBy { it.getString("id") }.size == entries.size)
        entries.forEach { value ->
            val url = URI(value.getString("url"))
            check(value.getString("locale") == locale && value.getString("readingLocale") in supportedLanguages)
            check(publicFileUrl(url.toString()) != null)
            check(BookSource.parseBlocks(value, value.getString("id"), locale, url.toString()).isNotEmpty())
        }
        val images = data.getJSONObject("images")
        check(images.length() <= 2_000)
        images.keys().forEach { key ->
            check(publicFileUrl(key.substringBefore('?')) != null)
            val bytes = Base64.decode(images.getString(key), Base64.DEFAULT)
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            // inJustDecodeBounds reads only the image header. Bytes that do not decode as a bitmap
            // must pass isPublicSvg instead.
            check(options.outWidth > 0 && options.outHeight > 0 || bytes.isPublicSvg())
        }
        // This is the last cancellation point, so a cancelled install stops here without touching
        // the stored file or the cache.
        coroutineContext.ensureActive()
        val target = file(offer.id, locale)
        synchronized(offlinePackFilesLock) { atomicWrite(target, raw) }
        // The cache stores the revision that already matched the digest, so later pack hits skip
        // rehashing.
        synchronized(memory) { memory[target.name] = InstalledPack(offer.revision, data, raw.size.toLong()) }
    }

    suspend fun remove(id: String, locale: String): InstalledPack? = writeLock.withLock {
        val file = file(id, locale)
        synchronized(offlinePackFilesLock) { AtomicFile(file).delete() }
        // Returns the cached pack that was removed, or null when it was not in memory, even if a
        // file was deleted.
        synchronized(memory) { memory.remove(file.name) }
    }

    /**
     * The id is the file name after the locale prefix, and files whose pack fails to load are
     * dropped.
     */
    fun installed(locale: String) = files().filter { it.name.startsWith("pack-$locale-") }
        .mapNotNull { pack(it.nameWithoutExtension.removePrefix("pack-$locale-"), locale) }

    fun pack(id: String, locale: String): InstalledPack? {
        val file = file(id, locale)
        return synchronized(memory) {
            if (!file.isFile) {
                memory.remove(file.name)
                null
            } else memory[file.name] ?: runCatching {
                val raw = AtomicFile(file).readFully()
                check(raw.size in 1..maxPack)
                val data = JSONObject(raw.decodeToString())
                check(data.getInt("schemaVersion") == 1 && data.getString("id") == id && data.getString("locale") == locale)
                // A loaded file gets the digest of its bytes as its revision. A failure returns
                // null without caching, so the next call tries again.
                InstalledPack(digest(raw), data, raw.size.toLong()).also { memory[file.name] = it }
            }.getOrNull()
        }
    }

    /**
     * Searches installed packs in directory listing order and returns the first matching article
     * that builds without error.
     */
    fun article(entry: Entry, useRichText: Boolean): LoadedArticle? = installed(entry.locale).firstNotNullOfOrNull { pack ->
        pack.data.optJSONArray("articles").orEmpty().rows().firstOrNull { it.getString("id") == entry.id }
            ?.let { runCatching { ReaderArticleContent.document(it, entry, useRichText, ArticleBodySource.Installed, requireCurrentVersion = false) }.getOrNull() }
    }

    fun chapter(book: BookManifest, chapter: BookChapter): List<Block>? {
        // Chapters come only from the pack whose id is book- followed by the book id.
        val pack = pack("book-${book.id}", book.locale) ?: return null
        return pack.data.optJSONArray("chapters").orEmpty().rows().find { it.getString("id") == chapter.id }
            ?.let { BookSource.parseBlocks(it, chapter.id, book.locale, chapter.url) }
    }

    fun image(url: String, locale: String): ByteArray? = installed(locale).firstNotNullOfOrNull { pack ->
        pack.data.getJSONObject("images").optString(url).takeIf(String::isNotEmpty)
            ?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
    }

    private fun file(id: String, locale: String): File {
        // Ids are limited to slug characters and locales to supportedLanguages before they form a
        // file name.
        require(slug.matches(id) && locale in supportedLanguages)
        return File(root, "pack-$locale-$id.json")
    }

    private fun files() = root.listFiles()?.filter { it.name.startsWith("pack-") && it.extension == "json" }.orEmpty()
}
