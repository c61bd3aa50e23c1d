/*
 * Manages an app-private offline folder from a view model: it downloads single resources and whole
 * books into it, rescans it to report which files, books and book packs are present and how many
 * bytes they take, clears it, and remembers a size the user chose to keep. Downloads and clearing
 * set busy, and keep sets savingChoice, in the state flow before their work starts. Every method
 * that changes the folder or the kept size returns early while either flag is set, so such
 * operations do not overlap. Downloads, clearing and refreshes run scan on the IO dispatcher and
 * hand its Snapshot to finish, which clears busy and progress and settles the kept size.
 */
package com.brabenor.reading

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class OfflineCache(application: Application) : AndroidViewModel(application) {
    private val directory = File(application.filesDir, "offline")
    private val books = OfflineBooks(directory)
    private val settings = application.getSharedPreferences("offline", Context.MODE_PRIVATE)
    /**
     * Starts with the kept size stored in preferences, or 0 when none was saved.
     */
    private val mutableState = MutableStateFlow(OfflineState(keptAt = settings.getLong("keptAt", 0)))
    val state = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            val snapshot = withContext(Dispatchers.IO) {
                // Leftover .part files from interrupted downloads are removed before the first
                // scan; scan already skips them, so this only frees space.
                directory.listFiles()
                    .orEmpty()
                    .filter { it.name.endsWith(".part") }
                    .forEach { file -> file.deleteRecursively() }
                scan()
            }
            finish(snapshot)
        }
    }

    /**
     * With a bookId the path comes from the book store; otherwise the resource goes straight into
     * the top-level folder under its own name.
     */
    fun localFile(resource: OfflineResource, bookId: String? = null): File =
        bookId?.let { books.mediaFile(it, resource) } ?: File(directory, resource.name)

    suspend fun readChapter(book: BookManifest, chapter: BookChapter): List<Block> = withContext(Dispatchers.IO) {
        books.chapter(book, chapter)
    }

    fun downloadBook(id: String) {
        val current = state.value
        // Ignores ids not in bookIds and books already stored, as well as calls made while another
        // operation runs.
        if (id !in bookIds || id in current.books || current.busy || current.savingChoice) return
        mutableState.value = current.copy(
            busy = true,
            progress = null,
            failedFiles = 0,
            failedClear = false,
            resultId = "book:$id"
        )
        viewModelScope.launch {
            var failed = 0
            try {
                withContext(Dispatchers.IO) {
                    // Progress reported by the book download is copied into the state as it
                    // arrives.
                    books.download(id, ::transfer) { progress ->
                        mutableState.value = mutableState.value.copy(progress = progress)
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine stops; any other error counts as one
                // failed file and the folder is still rescanned.
                throw error
            } catch (error: Exception) {
                failed = 1
                Log.w("ReaderOffline", "Book download failed for $id", error)
            }
            val snapshot = withContext(Dispatchers.IO) { scan() }
            finish(snapshot, failed)
        }
    }

    fun keep() {
        val current = mutableState.value
        if (current.busy || current.savingChoice) return
        mutableState.value = current.copy(savingChoice = true)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The synchronous commit runs on IO so the state below shows the new kept size
                // only after it is saved.
                settings.edit().putLong("keptAt", current.bytes).commit()
            }
            mutableState.value = mutableState.value.copy(
                keptAt = current.bytes,
                savingChoice = false
            )
        }
    }

    fun refreshPackUsage() {
        if (mutableState.value.busy || mutableState.value.savingChoice) return
        viewModelScope.launch {
            val snapshot = withContext(Dispatchers.IO) { scan() }
            // An operation may have started during the scan; finish would reset its busy flag and
            // progress, so the stale snapshot is dropped then.
            if (!mutableState.value.busy && !mutableState.value.savingChoice) finish(snapshot)
        }
    }

    fun clear() {
        val current = mutableState.value
        if (current.busy || current.savingChoice) return
        mutableState.value = current.copy(busy = true, failedClear = false, resultId = null)
        viewModelScope.launch {
            val snapshot = withContext(Dispatchers.IO) {
                // Deletion holds the same lock as pack and article scans and published-file
                // writes, so they never run over a half-deleted folder.
                synchronized(offlinePackFilesLock) { directory.deleteRecursively() }
                scan().also { scanned ->
                    if (scanned.bytes > WARNING_BYTES) settings.edit()
                        .putLong("keptAt", scanned.bytes)
                        .commit()
                }
            }
            mutableState.value = mutableState.value.copy(keptAt = snapshot.bytes)
            // Setting keptAt first lets finish keep it only when the leftover bytes exceed the
            // threshold; any leftover byte marks the clear as failed.
            finish(snapshot, failedClear = snapshot.bytes > 0)
        }
    }

    fun download(resultId: String, resources: List<OfflineResource>) {
        val current = state.value
        if (current.busy || current.savingChoice) return
        // Resources already present, by name, are skipped, and repeated names are fetched once.
        val missing = resources.filterNot { it.name in current.files }.distinctBy { it.name }
        if (missing.isEmpty()) return
        mutableState.value = current.copy(
            busy = true,
            progress = 0 to missing.size,
            failedFiles = 0,
            failedClear = false,
            resultId = resultId
        )
        viewModelScope.launch {
            var failed = 0
            missing.forEachIndexed { index, resource ->
                val snapshot = withContext(Dispatchers.IO) {
                    try {
                        // Each resource is written to the top-level folder, not to a book folder.
                        transfer(resource, localFile(resource))
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        failed++
                    }
                    scan()
                }
                // Files and bytes are refreshed after every resource so progress such as 2 to 5
                // matches what is on disk.
                mutableState.value = mutableState.value.copy(
                    files = snapshot.files,
                    bytes = snapshot.bytes,
                    progress = index + 1 to missing.size
                )
            }
            val snapshot = withContext(Dispatchers.IO) { scan() }
            finish(snapshot, failed)
        }
    }

    private fun finish(snapshot: Snapshot, failedFiles: Int = 0, failedClear: Boolean = false) {
        // A kept size only stays while both the kept and the scanned size are above the threshold.
        val kept = mutableState.value.keptAt.takeIf { it > WARNING_BYTES && snapshot.bytes > WARNING_BYTES } ?: 0L
        // Uses an asynchronous apply, unlike the commits elsewhere, since the state below does not
        // wait for the stored value.
        if (kept == 0L) settings.edit().remove("keptAt").apply()
        mutableState.value = mutableState.value.copy(
            files = snapshot.files,
            books = snapshot.books,
            portableBooks = snapshot.portableBooks,
            bytes = snapshot.bytes,
            busy = false,
            progress = null,
            failedFiles = failedFiles,
            failedClear = failedClear,
            keptAt = kept
        )
    }

    private fun scan(): Snapshot {
        val files = directory.listFiles()
            .orEmpty()
            .filter { it.isFile && !it.name.endsWith(".part") && it.length() > 0 }
        val bookBytes = File(directory, "books").walkTopDown().filter { it.isFile }
            .sumOf { it.length() }
        // Read under the lock so a pack being written or deleted by transfer or clear is not
        // counted halfway.
        val packIndex = synchronized(offlinePackFilesLock) {
            File(directory, "reader-packs-v1").listFiles().orEmpty()
                .filter { it.isFile && it.name.startsWith("pack-") && it.extension == "json" }
                .associate { it.nameWithoutExtension to it.length() }
        }
        val articles = synchronized(offlinePackFilesLock) {
            File(directory, "reader-articles").listFiles().orEmpty()
                .filter { it.isFile && it.extension in setOf("json", "verified") }
                .sumOf { it.length() }
        }
        // Book packs are named pack-<language>-book-<book id>.
        val bookPack = Regex("pack-(?:zh|en|ja|ko|th|vi|id)-book-([a-z0-9-]+)")
        // Sizes of one book's packs in different languages are summed: pack-en-book-alpha of 100
        // bytes and pack-ja-book-alpha of 50 give alpha mapped to 150.
        val portableBooks = packIndex.mapNotNull { (name, bytes) ->
            bookPack.matchEntire(name)?.groupValues?.get(1)?.let { it to bytes }
        }.groupBy({ it.first }, { it.second })
            .mapValues { (_, values) -> values.sum() }
        val sources = File(directory, "published-files").listFiles().orEmpty().sumOf { it.length() }
        return Snapshot(
            files.map { it.name }.toSet(),
            files.sumOf { it.length() } + bookBytes + packIndex.values.sum() + articles + sources,
            books.scan(),
            portableBooks
        )
    }

    private suspend fun transfer(resource: OfflineResource, target: File) {
        resource.published?.let { source ->
            val bytes = BookSource.fetchPublishedFile(source)
            // A cancelled call stops here, before writing what it fetched.
            currentCoroutineContext().ensureActive()
            // Published resources are always rewritten, skipping the existing-file check below.
            synchronized(offlinePackFilesLock) { atomicWrite(target, bytes) }
            return
        }
        // A non-empty target is treated as complete and is not fetched again.
        if (target.isFile && target.length() > 0) return
        val parent = target.parentFile ?: throw IOException("Missing parent directory")
        // mkdirs can return false when the folder appeared meanwhile, so the directory is checked
        // again before failing.
        if (!parent.isDirectory && !parent.mkdirs() && !parent.isDirectory) {
            throw IOException("Offline directory unavailable")
        }
        val partial = File(parent, "${resource.name}.part")
        val connection = URI(resource.url).toURL().openConnection() as HttpURLConnection
        try {
            // Redirects are not followed, so a redirect response has a status other than 200 and
            // is rejected.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            // Asking for unencoded bytes keeps the bytes read comparable with the declared length
            // checked after copying.
            connection.setRequestProperty("Accept-Encoding", "identity")
            val status = connection.responseCode
            val length = connection.contentLengthLong
            val type = connection.contentType
            // A length of -1 means unknown and passes here; the copy loop still enforces the
            // limit.
            if (status != 200 || length > MAX_FILE_BYTES || type?.startsWith("text/html", true) == true) {
                throw IOException("Resource unavailable")
            }
            var copied = 0L
            connection.inputStream.use { input ->
                partial.outputStream().buffered().use { output ->
                    val buffer = ByteArray(32_768)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        copied += read
                        // Stops once the running count passes the limit, even when the server
                        // declared no length.
                        if (copied > MAX_FILE_BYTES) throw IOException("Resource too large")
                        output.write(buffer, 0, read)
                    }
                }
            }
            // A declared length of 1000 with 900 bytes copied fails here, and the target is
            // created only by renaming a complete .part file.
            if (copied == 0L || (length >= 0 && copied != length) || !partial.renameTo(target)) {
                throw IOException("Incomplete download")
            }
        } finally {
            connection.disconnect()
            // After a successful rename the .part file is gone, so this only removes leftovers
            // from failed or cancelled downloads.
            partial.delete()
        }
    }

    /**
     * Result of one scan: top-level file names, total bytes, stored books, and bytes of book packs
     * by book id.
     */
    private data class Snapshot(
        val files: Set<String>,
        val bytes: Long,
        val books: Map<String, StoredBook>,
        val portableBooks: Map<String, Long>
    )

}
