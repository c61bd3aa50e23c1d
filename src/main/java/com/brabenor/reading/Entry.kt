/*
 * Holds one content entry as an immutable record with its body blocks and metadata, where only the
 * trailing fields are optional and get defaults.
 */
package com.brabenor.reading

/**
 * If no reading locale is given it takes the entry's own locale; the version defaults to an empty
 * string and attachments to an empty list.
 */
data class Entry(
    val id: String,
    val locale: String,
    val section: String,
    val title: String,
    val summary: String,
    val date: String,
    val url: String,
    val category: String,
    val categoryId: String,
    val blocks: List<Block>,
    val legacyId: String? = null,
    val coverUrl: String? = null,
    val readingLocale: String = locale,
    val version: String = "",
    val source: ContentSource? = null,
    val originalUrl: String? = null,
    val attachments: List<PublishedAttachment> = emptyList(),
)
