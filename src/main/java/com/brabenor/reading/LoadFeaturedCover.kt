package com.brabenor.reading

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<String?>.loadFeaturedCover(selected: Entry, context: Context) {
    // The stored cover is set first; only journal entries whose cover is null or blank get
    // replaced.
    value = selected.coverUrl
    if (!value.isNullOrBlank() || selected.section != "journal") return

    // Journal entries without a cover fall back to a figure lookup off the main thread.
    value = withContext(Dispatchers.IO) {
        ResearchFigureCovers(context).find(selected)
    }
}
