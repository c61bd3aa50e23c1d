/*
 * Pairs a book manifest with its size in bytes.
 */
package com.brabenor.reading

data class StoredBook(
    val manifest: BookManifest,
    val bytes: Long
)
