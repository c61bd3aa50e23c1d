/*
 * Fills a Compose produceState holder with the installed pack found by loadBookPack on the IO
 * dispatcher.
 */
package com.brabenor.reading

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<InstalledPack?>.produceBookPack(
    bookId: String?,
    selected: Entry,
    portable: PortableOffline,
) {
    // The old value stays until the lookup completes.
    value = withContext(Dispatchers.IO) {
        loadBookPack(
            bookId = bookId,
            selected = selected,
            portable = portable,
        )
    }
}
