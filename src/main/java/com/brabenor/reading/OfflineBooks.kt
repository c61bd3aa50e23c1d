/*
 * Keeps a fixed set of books for offline reading under directory/books/<id>, each stored as a
 * manifest.json, one JSON block file per chapter, and a media folder. download fetches the
 * manifest and the chapters from BookSource, five chapters at a time. It collects image resources
 * and hands them to the caller's transfer function, four at a time. All of this is written into an
 * "<id>.part" staging folder, which replaces the live folder only at the end. scan reports the
 * books whose manifest reads back and whose chapter files are all non-empty. chapter and mediaFile
 * then read from those folders.
 */
package com.brabenor.reading

import java.io.File
import java.io.IOException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject

/**
 * These are the only ids that scan examines and that folder accepts. Any other id makes folder
 * throw IllegalArgumentException.
 */
val bookIds = setOf("blockchain", "stakeholder-capital")
/**
 * Written as "schema" and compared on read. A manifest with a different value makes scan treat the
 * book as absent.
 */
private const val BOOK_FORMAT = 1
/**
 * Chapter ids become file names. They must start with a lowercase letter or digit and may be
 * followed by up to 79 letters, digits or hyphens, so "ch-01" passes and "../x" does not.
 */
internal val chapterId = Regex("[a-z0-9][a-z0-9-]{0,79}")

/**
 * "books:blockchain" in section "books" gives "blockchain". The result is null when the section
 * differs or the stripped id is not in bookIds. An id without the prefix is checked as it stands.
 */
fun Entry.offlineBookId(): String? = id.removePrefix("books:").takeIf {
    section == "books" && it in bookIds
}

class OfflineBooks(
    private val directory: File,
) {
    fun scan(): Map<String, StoredBook> =
        bookIds.mapNotNull { id ->
            val folder = folder(id)
            // Any failure while reading, such as a missing file, invalid JSON or a failed check,
            // drops the book from the result instead of throwing.
            val manifest = runCatching { readManifest(folder, id) }.getOrNull()
            val complete =
                manifest != null &&
                    manifest.chapters.all { File(folder, "${it.id}.json").length() > 0L }
            if (!complete) return@mapNotNull null
            // The size covers every file in the folder, including the manifest and the media.
            val size = folder.walkTopDown().filter(File::isFile).sumOf(File::length)
            id to StoredBook(manifest, size)
        }.toMap()

    fun chapter(
        book: BookManifest,
        chapter: BookChapter,
    ): List<Block> {
        // The chapter must belong to the manifest, and its id must pass the pattern before it is
        // used as a file name. Otherwise require throws IllegalArgumentException.
        require(book.chapters.contains(chapter) && chapterId.matches(chapter.id))
        val blocks = JSONArray(File(folder(book.id), "${chapter.id}.json").readText())
        // Each element's "type" field is passed to parseReaderBlock, and the whole list is then
        // passed through normalizeReaderBlocks.
        return normalizeReaderBlocks(List(blocks.length()) { index ->
            val item = blocks.getJSONObject(index)
            parseReaderBlock(item, item.getString("type"))
        })
    }

    fun mediaFile(
        id: String,
        resource: OfflineResource,
    ): File =
        File(File(folder(id), "media"), resource.name)

    suspend fun download(
        id: String,
        transfer: suspend (OfflineResource, File) -> Unit,
        progress: (Pair<Int, Int>?) -> Unit,
    ) {
        val target = folder(id)
        // The book is assembled in a separate folder and moved into place only when complete.
        val staging = File(directory, "$id.part")
        // Clears any leftover staging folder from an earlier attempt that was interrupted.
        if (staging.exists()) staging.deleteRecursively()
        if (!staging.mkdirs()) throw IOException("Book staging unavailable")
        try {
            // The release is read before fetching and compared again after the media, so a site
            // update in the middle of a download aborts it.
            val release = BookSource.releaseId()
            val manifest = BookSource.manifest(id)
            // The ids must be unique because each one names a chapter file, and a duplicate would
            // overwrite an earlier chapter.
            if (!(
                    manifest.id == id &&
                        manifest.chapters.isNotEmpty() &&
                        manifest.chapters.all { chapterId.matches(it.id) } &&
                        manifest.chapters.distinctBy { it.id }.size == manifest.chapters.size
                )
            ) {
                throw IOException("Invalid chapter list")
            }
            // Keyed by file name in insertion order, so an image used in several chapters is
            // transferred only once, using its first occurrence.
            val resources = linkedMapOf<String, OfflineResource>()
            val total = manifest.chapters.size
            // Progress is reported as chapters done out of the total. The null sent afterwards
            // marks the switch to the media phase.
            progress(0 to total)
            // coroutineScope waits for the whole batch of five and fails if any fetch fails.
            // awaitAll returns the results in batch order, which keeps the progress numbering
            // right.
            manifest.chapters.chunked(5).forEachIndexed { batchIndex, batch ->
                coroutineScope {
                    batch.map { chapter -> async { chapter to BookSource.chapter(manifest, chapter) } }
                        .awaitAll()
                }.forEachIndexed { index, (chapter, blocks) ->
                    if (blocks.none { it.text.isNotBlank() && it.type != "link" }) {
                        throw IOException("Empty chapter")
                    }
                    val array = JSONArray()
                    blocks.forEach { block ->
                        array.put(encodeCachedReaderBlock(block))
                        if (block.type == "image") {
                            val resource =
                                OfflineResource.from(block.url) ?: throw IOException("Unsupported book image")
                            resources.putIfAbsent(resource.name, resource)
                        }
                    }
                    File(staging, "${chapter.id}.json").writeText(array.toString())
                    // Example: with 12 chapters, the second item (index 1) of the third batch
                    // (batchIndex 2) reports 2×5+1+1 = 12, giving 12 of 12.
                    progress((batchIndex * 5 + index + 1) to total)
                }
            }
            progress(null)
            val media = File(staging, "media")
            // Media transfers run four at a time, and the caller's transfer function writes each
            // file under staging/media.
            resources.values.chunked(4).forEach { batch ->
                coroutineScope {
                    batch.map { resource ->
                        async { transfer(resource, File(media, resource.name)) }
                    }.awaitAll()
                }
            }
            if (BookSource.releaseId() != release) throw IOException("Site changed during the download")
            // The manifest is written only after every chapter and media file is in place, and it
            // records the release that was checked.
            writeManifest(staging, manifest, release)
            // The parent folder is directory/books.
            val parent = target.parentFile!!
            if (!parent.isDirectory && !parent.mkdirs()) throw IOException("Book directory unavailable")
            // Moving the old copy aside first lets the rename succeed. If it cannot be moved, the
            // new copy is discarded; if the rename fails, the old copy is moved back.
            val backup = File(directory, "$id.old")
            if (backup.exists()) backup.deleteRecursively()
            if (target.exists() && !target.renameTo(backup)) throw IOException("Cannot replace incomplete book")
            if (!staging.renameTo(target)) {
                if (backup.exists()) backup.renameTo(target)
                throw IOException("Cannot save book")
            }
            // The old copy is discarded only after the new folder is in place.
            backup.deleteRecursively()
        } catch (exception: Throwable) {
            // This also catches cancellation. The staging folder is removed, and the exception is
            // rethrown unchanged.
            staging.deleteRecursively()
            throw exception
        }
        staging.deleteRecursively()
    }

    private fun folder(id: String): File {
        // Limiting ids to bookIds keeps every path inside directory/books.
        require(bookIds.contains(id))
        return File(File(directory, "books"), id)
    }

    private fun readManifest(folder: File, id: String): BookManifest {
        val value = JSONObject(File(folder, "manifest.json").readText())
        // A failed check throws IllegalStateException, which scan catches and treats as a missing
        // book. The stored "release" field is not read back here.
        check(value.getInt("schema") == BOOK_FORMAT && value.getString("id") == id)
        val array = value.getJSONArray("chapters")
        check(array.length() > 0)
        return BookManifest(
            id = id,
            title = value.getString("title"),
            version = value.getString("version"),
            chapters = List(array.length()) { index ->
                val item = array.getJSONObject(index)
                val chapter = item.getString("id")
                check(chapterId.matches(chapter))
                BookChapter(chapter, item.getString("title"), item.getString("url"))
            },
        )
    }

    /**
     * Writes the same fields that readManifest expects, plus the release that download checked.
     */
    private fun writeManifest(folder: File, manifest: BookManifest, release: String) {
        val chapters = JSONArray()
        manifest.chapters.forEach { chapter ->
            chapters.put(
                JSONObject()
                    .put("id", chapter.id)
                    .put("title", chapter.title)
                    .put("url", chapter.url),
            )
        }
        File(folder, "manifest.json").writeText(
            JSONObject()
                .put("schema", BOOK_FORMAT)
                .put("id", manifest.id)
                .put("title", manifest.title)
                .put("version", manifest.version)
                .put("release", release)
                .put("chapters", chapters)
                .toString(),
        )
    }
}
