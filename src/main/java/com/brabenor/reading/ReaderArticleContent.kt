/*
 * Loads an article body as a LoadedArticle, trying sources in a fixed order. The order is a cached
 * body whose bytes match the catalog source, a packed copy when offline, a download (retried once
 * with a refreshed catalog entry), then older local copies, bundled blocks, a web page and finally
 * an empty Unavailable result. document() turns a JSON payload into blocks and, when allowed,
 * applies its publication data and attachments. Downloaded bodies are stored in a verified file
 * behind a SHA-256 header, and reads and writes hold offlinePackFilesLock.
 */
package com.brabenor.reading

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONException
import org.json.JSONObject

object ReaderArticleContent {
    @Throws(URISyntaxException::class, JSONException::class)
    fun parse(payload: JSONObject, entry: Entry, useRichText: Boolean): List<Block> =
        document(payload, entry, useRichText, ArticleBodySource.Online).blocks

    @Throws(URISyntaxException::class, JSONException::class)
    fun document(
        payload: JSONObject,
        entry: Entry,
        useRichText: Boolean,
        source: ArticleBodySource,
        trustPublication: Boolean = true,
        requireCurrentVersion: Boolean = true,
    ): LoadedArticle {
        // A locale mismatch throws IllegalStateException, which load's runCatching turns into
        // moving on to the next source.
        check(payload.getString("readingLocale") == entry.readingLocale)
        val blocks = BookSource.parseBlocks(payload, entry.id, entry.locale, entry.url)
        // A rich-text decode failure yields null, so the plain blocks are used instead.
        val richDocument = if (useRichText) runCatching { ReaderRichText.decode(payload) }.getOrNull() else null
        val publication = payload.optJSONObject("publication")?.takeIf { trustPublication }
        // Only a trimmed version of 1 to 128 characters counts; otherwise no publication is
        // applied and the attachments come from null.
        val version = publication?.optString("version")?.trim()?.takeIf { it.length in 1..128 }
        // With a trusted publication and a current version required, an entry version "v2" fails
        // against a payload version "v1" or a missing one; a blank entry version accepts any.
        check(publication == null || !requireCurrentVersion || entry.version.isBlank() || version == entry.version)
        val reading = if (publication != null && version != null) {
            applyPublication(publication, entry, blocks, richDocument)
        } else richDocument ?: blocks
        val attachments = PublishedAttachment.decode(publication?.takeIf { version != null }, entry.readingLocale)
        return LoadedArticle(reading.attachPublicDiagramLinks(blocks), source, attachments, publishedOriginalUrl(payload, entry), version)
    }

    suspend fun load(
        context: Context,
        entry: Entry,
        portable: PortableOffline,
        useRichText: Boolean,
    ): LoadedArticle {
        // The file names are the SHA-256 hex of "locale:id", so each article gets its own verified
        // and standard files.
        val namespace = readerDigest("${entry.locale}:${entry.id}".toByteArray(Charsets.UTF_8))
        val directory = File(context.filesDir, "offline/reader-articles")
        val verified = AtomicFile(File(directory, "$namespace.verified"))
        val standard = AtomicFile(File(directory, "$namespace.json"))
        val verifiedBody = readVerifiedBody(verified)
        // 4 shl 20 caps the plain cache at 4 MiB.
        val standardBody = readBody(standard, 4 shl 20)
        // A cached body that still matches the catalog's content hash is treated as current.
        listOfNotNull(verifiedBody, standardBody).firstOrNull { entry.source?.matches(it) == true }?.let { body ->
            runCatching { parseBody(useRichText, body, ArticleBodySource.Cached, entry, true, true) }.getOrNull()?.let { return it }
        }
        val packed = runCatching { portable.article(entry, useRichText) }.getOrNull()
        // The packed copy wins early only without a network; with one, a fresh download is
        // preferred.
        if (packed != null && (entry.version.isBlank() || packed.version == entry.version) && !hasInternetNetwork(context)) return packed
        val remote = entry.source != null || entry.blocks.isEmpty()
        if (remote && hasInternetNetwork(context)) {
            try {
                return downloadArticle(verified, useRichText, entry)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Retry with a freshly refreshed catalog entry.
            }
            try {
                // single throws unless exactly one refreshed entry matches and has a source; the
                // catch below then falls through to local copies.
                val refreshed = ReaderCatalogV1.refresh(context, entry.locale, listOf(entry)).component2()
                    .single { it.id == entry.id && it.readingLocale == entry.readingLocale && it.url == entry.url && it.source != null }
                return downloadArticle(verified, useRichText, refreshed)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Fall back to local copies below.
            }
        }
        // These fallbacks drop the current-version requirement; the standard file also ignores its
        // publication data.
        verifiedBody?.let { body ->
            runCatching { parseBody(useRichText, body, ArticleBodySource.Cached, entry, true, false) }.getOrNull()?.let { return it }
        }
        packed?.let { return it }
        standardBody?.let { body ->
            runCatching { parseBody(useRichText, body, ArticleBodySource.Cached, entry, false, false) }.getOrNull()?.let { return it }
        }
        if (entry.blocks.isNotEmpty()) return LoadedArticle(entry.blocks, ArticleBodySource.Bundled)
        // The web article is tried only for rich text with a network available.
        if (useRichText && hasInternetNetwork(context)) ReaderWebArticle.load(entry)?.let { return LoadedArticle(it, ArticleBodySource.Online) }
        return LoadedArticle(emptyList(), ArticleBodySource.Unavailable)
    }

    private fun parseBody(
        useRichText: Boolean,
        bytes: ByteArray,
        source: ArticleBodySource,
        entry: Entry,
        trustPublication: Boolean,
        requireCurrentVersion: Boolean,
    ): LoadedArticle {
        // Malformed UTF-8 throws rather than being replaced, so a corrupt file fails to parse.
        val document = JSONObject(bytes.decodeToString(throwOnInvalidSequence = true))
        return document(document, entry, useRichText, source, trustPublication, requireCurrentVersion)
    }

    private suspend fun downloadArticle(
        file: AtomicFile,
        useRichText: Boolean,
        entry: Entry,
    ): LoadedArticle {
        val bytes = BookSource.articleData(entry)
        // The publication is trusted only when the entry carries a source hash.
        val loaded = parseBody(useRichText, bytes, ArticleBodySource.Online, entry, entry.source != null, true)
        // Throws if the coroutine was cancelled, before anything is written to disk.
        coroutineContext.ensureActive()
        // The result is labelled Cached only if the verified file was written.
        return if (entry.source != null && saveVerifiedBody(file, bytes, entry.source.sha256)) {
            loaded.copy(source = ArticleBodySource.Cached)
        } else loaded
    }

    private fun readBody(file: AtomicFile, maximumBytes: Int): ByteArray? =
        runCatching {
            // Holding the shared lock keeps this read from overlapping saveVerifiedBody and other
            // holders of offlinePackFilesLock.
            synchronized(offlinePackFilesLock) {
                val length = file.baseFile.length()
                // Empty or oversized files fail the check and yield null.
                check(length in 1L..maximumBytes.toLong())
                file.readFully()
            }
        }.getOrNull()

    // Verified files hold a 64-character hex SHA-256 of the body, a newline, then the body.
    private fun readVerifiedBody(file: AtomicFile): ByteArray? {
        // The extra 65 bytes allow for the hash line on top of the 4 MiB body.
        val wrapped = readBody(file, (4 shl 20) + 65) ?: return null
        // 66 is 64 hex characters, the newline and at least one body byte.
        if (wrapped.size < 66 || wrapped[64] != '\n'.code.toByte()) return null
        val expected = wrapped.decodeToString(0, 64)
        val body = wrapped.copyOfRange(65, wrapped.size)
        // A body whose recomputed lowercase hex digest differs from the header yields null.
        return body.takeIf { readerDigest(it) == expected }
    }

    private fun saveVerifiedBody(file: AtomicFile, data: ByteArray, hash: String): Boolean =
        runCatching {
            synchronized(offlinePackFilesLock) {
                // AtomicFile writes to a temporary file; finishWrite commits it and failWrite
                // discards it.
                val output = file.startWrite()
                try {
                    // The header holds the catalog's sha256, which readVerifiedBody later compares
                    // with the body's computed digest.
                    output.write("$hash\n".toByteArray(Charsets.UTF_8))
                    output.write(data)
                    file.finishWrite(output)
                    true
                } catch (_: IOException) {
                    file.failWrite(output)
                    false
                }
            }
        }.getOrDefault(false)
}
