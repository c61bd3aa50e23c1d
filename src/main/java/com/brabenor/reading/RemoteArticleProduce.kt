package com.brabenor.reading

import android.content.Context

import androidx.compose.runtime.ProduceStateScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * With a book open, the existing value stays as is and nothing is loaded.
 */
internal suspend fun ProduceStateScope<LoadedArticle?>.produceRemoteArticle(
    bookId: String?,
    context: Context,
    selected: Entry,
    portable: PortableOffline,
) {
    // Articles are only loaded when no book is open; an article without blocks is cleared first.
    if (bookId == null) {
        if (value?.blocks.isNullOrEmpty()) value = null
        // Loading runs on IO; a null result overwrites the previous article.
        value = withContext(Dispatchers.IO) {
            remoteArticle(
                context = context,
                selected = selected,
                portable = portable,
            )
        }
    }
}
