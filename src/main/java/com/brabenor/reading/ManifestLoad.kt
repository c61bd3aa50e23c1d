/*
 * Fetches a book manifest from BookSource using the entry's locale and source.
 */
package com.brabenor.reading

internal suspend fun loadManifest(bookId: String, entry: Entry): BookManifest =
    BookSource.manifest(bookId, entry.locale, entry.source)
