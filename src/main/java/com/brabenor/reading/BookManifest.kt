/*
 * Describes a versioned book as a chapter list with a locale.
 */
package com.brabenor.reading

data class BookManifest(
    val id: String,
    val title: String,
    val version: String,
    val chapters: List<BookChapter>,
    val locale: String = "zh",
)
