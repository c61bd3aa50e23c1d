package com.brabenor.reading

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Journal entries without a cover get a figure looked up off the main thread.
internal suspend fun ProduceStateScope<String?>.inferredFigure(entry: Entry, figureCovers: ResearchFigureCovers?) {
    // Every other entry gets null, and so does a null figureCovers.
    value = if (entry.section == "journal" && entry.coverUrl.isNullOrBlank()) withContext(Dispatchers.IO) { figureCovers?.find(entry) } else null
}
