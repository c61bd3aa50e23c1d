/*
 * Holds revisioned text and folds it for search once, on first access.
 */
package com.brabenor.reading

data class SearchBody(
    val revision: String,
    val text: String
) {
    val foldedText by lazy { foldSearchText(text) }
}
