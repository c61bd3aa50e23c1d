/*
 * Looks up the installed pack for a book and entry through ReadingContent.findBookPack.
 */
package com.brabenor.reading

internal suspend fun loadBookPack(
    bookId: String?,
    selected: Entry,
    portable: PortableOffline,
): InstalledPack? = ReadingContent.findBookPack(
    bookId = bookId,
    item = selected,
    portable = portable,
)
