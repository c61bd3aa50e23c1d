package com.brabenor.reading

val bookIds = setOf("blockchain", "stakeholder-capital")
private const val BOOK_FORMAT = 1
internal val chapterId = Regex("[a-z0-9][a-z0-9-]{0,79}")

/**
 * Null unless the entry is in books and its id is listed.
 */
fun Entry.offlineBookId(): String? = id.removePrefix("books:").takeIf {
    section == "books" && it in bookIds
}
