package com.brabenor.reading

import android.content.Context

/**
 * Always passes useRichText = true, so the rich text and the web page may be used.
 */
internal suspend fun remoteArticle(
    context: Context,
    selected: Entry,
    portable: PortableOffline,
): LoadedArticle? = ReaderArticleContent.load(
    context = context,
    entry = selected,
    portable = portable,
    useRichText = true,
)
