/*
 * Reads one chapter's blocks, wrapping the outcome and any ordinary exception in a Result.
 */
package com.brabenor.reading

import java.util.concurrent.CancellationException

internal suspend fun readChapterResult(
    downloadedBook: BookManifest?,
    offlineCache: OfflineCache,
    openBook: BookManifest,
    chapter: BookChapter,
    portable: PortableOffline,
): Result<List<Block>> = try {
    Result.success(
        if (downloadedBook != null) {
            offlineCache.readChapter(openBook, chapter)
        } else {
            // Without a download, a null from the portable copy falls back to BookSource.
            portable.chapter(openBook, chapter) ?: BookSource.chapter(openBook, chapter)
        },
    )
} catch (cause: CancellationException) {
    // Rethrown so cancellation still stops the coroutine.
    throw cause
} catch (cause: Exception) {
    Result.failure(cause)
}
