package com.brabenor.reading

/**
 * Only path and sha256 may be null; readingLocale falls back to "zh".
 */
data class BookChapter(
    val id: String,
    val title: String,
    val url: String,
    val path: String? = null,
    val sha256: String? = null,
    val readingLocale: String = "zh",
)

/**
 * One row of a book's contents list: the chapter id (also its list key) and its title.
 */
data class BookChapterLabel(val id: String, val title: String)
