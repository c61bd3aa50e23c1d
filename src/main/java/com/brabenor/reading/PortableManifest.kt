package com.brabenor.reading

// Returns the manifest from the first locale whose pack provides one; failing lookups are skipped.
fun findBookManifest(entry: Entry, offline: PortableOffline, bookId: String): BookManifest? =
    listOf(entry.locale, entry.readingLocale).distinct().firstNotNullOfOrNull { locale ->
        runCatching { offline.pack("book-$bookId", locale)?.book() }.getOrNull()
    }
