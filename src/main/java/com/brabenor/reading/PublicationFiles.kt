/*
 * Keeps a local cache of published files under the app's files directory, one AtomicFile per entry
 * named by the file's sha256 field. The read method returns an entry only if its size, its matches
 * check and a caller-supplied validator all pass. The prepare methods return that entry, or fetch
 * the bytes from BookSource, validate them and write them atomically. Reads and writes both hold
 * offlinePackFilesLock.
 */
package com.brabenor.reading

import android.content.Context
import android.util.AtomicFile
import java.io.File
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

class PublicationFiles(context: Context) {
    private val root = File(context.filesDir, "offline/published-files")

    private fun cache(file: PublishedFile) = AtomicFile(File(root, file.sha256))

    fun cached(attachment: PublishedAttachment): ByteArray? = attachment.file?.let { file -> read(file) { bytes -> validPublishedFormat(attachment.extension, bytes) } }

    // Any missing, truncated, mismatched or invalid cache entry yields null.
    fun read(file: PublishedFile, isValid: (ByteArray) -> Boolean): ByteArray? = runCatching {
        synchronized(offlinePackFilesLock) {
            val cache = cache(file)
            // Checking the on-disk length first rejects a truncated or oversized entry before it
            // is loaded.
            check(cache.baseFile.length() == file.bytes.toLong())
            cache.readFully().also { bytes ->
                check(file.matches(bytes))
                check(isValid(bytes))
            }
        }
    }.getOrNull()

    suspend fun prepare(attachment: PublishedAttachment): ByteArray {
        check(attachment.canDownload || attachment.canRedraw)
        return prepare(requireNotNull(attachment.file)) { bytes -> validPublishedFormat(attachment.extension, bytes) }
    }

    suspend fun prepare(file: PublishedFile, isValid: (ByteArray) -> Boolean): ByteArray {
        // A valid cache hit returns without any network fetch.
        read(file, isValid)?.let { cached -> return cached }
        val bytes = BookSource.fetchPublishedFile(file)
        check(isValid(bytes))
        // If the coroutine was cancelled during the fetch, this throws CancellationException
        // before anything is written.
        coroutineContext.ensureActive()
        synchronized(offlinePackFilesLock) {
            val cache = cache(file)
            val stream = cache.startWrite()
            try {
                stream.write(bytes)
                cache.finishWrite(stream)
            } catch (e: Exception) {
                // failWrite discards the partial write so any earlier entry stays intact, then the
                // error is rethrown.
                cache.failWrite(stream)
                throw e
            }
        }
        return bytes
    }
}
