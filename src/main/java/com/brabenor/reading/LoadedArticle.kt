/*
 * An article's blocks and body source; attachments default to empty, URL and version to null.
 */
package com.brabenor.reading

data class LoadedArticle(
    val blocks: List<Block>,
    val source: ArticleBodySource,
    val attachments: List<PublishedAttachment> = emptyList(),
    val originalUrl: String? = null,
    val version: String? = null,
)
