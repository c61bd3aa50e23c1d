/*
 * Fills a Compose produceState holder with a chapter read by readChapterResult on the IO
 * dispatcher.
 */
package com.brabenor.reading

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<Result<List<Block>>?>.produceChapterResult(
    downloadedBook: BookManifest?,
    offlineCache: OfflineCache,
    openBook: BookManifest,
    chapter: BookChapter,
    portable: PortableOffline,
) {
    // Resets to null first, so the previous chapter is not shown while this one loads.
    value = null
    value = withContext(Dispatchers.IO) {
        readChapterResult(
            downloadedBook = downloadedBook,
            offlineCache = offlineCache,
            openBook = openBook,
            chapter = chapter,
            portable = portable,
        )
    }
}
