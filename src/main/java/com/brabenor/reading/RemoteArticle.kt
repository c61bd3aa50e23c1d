package com.brabenor.reading

import android.content.Context

/**
 * Always passes remoteEnabled = true, so the network may be used.
 */
internal suspend fun remoteArticle(
    context: Context,
    selected: Entry,
    portable: PortableOffline,
): LoadedArticle? = ReaderArticleContent.load(
    context = context,
    selected = selected,
    portable = portable,
    remoteEnabled = true,
)
