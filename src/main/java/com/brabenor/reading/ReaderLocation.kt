package com.brabenor.reading

import java.util.Locale

internal fun articlePositionKey(entry: Entry): String =
    "position:${entry.readingLocale}:${entry.id}"

/**
 * Also covers Unicode separators such as no-break space, so pasted spacing does not change a key.
 */
private val readerWhitespace = Regex("""[\s\p{Z}]+""")

/**
 * Text-derived identity of a block, or null for blank text.  The text is
 * digested rather than stored.
 */
internal fun readerTextKey(block: Block): String? =
    block.text.trim().replace(readerWhitespace, " ").lowercase(Locale.ROOT)
        .takeIf(String::isNotBlank)
        ?.let { readerDigest("${block.type}:$it".toByteArray()) }

/**
 * Structural identity of a block: its anchor when present, otherwise a digest
 * of its type, normalized text and URL.
 */
internal fun readerBlockKey(block: Block): String {
    // An anchor takes priority, so text edits keep the key stable.
    block.anchor.takeIf(String::isNotBlank)?.let { return "anchor:$it" }
    val text = block.text.trim().replace(readerWhitespace, " ").lowercase(Locale.ROOT)
    return readerDigest("${block.type}:$text:${block.url}".toByteArray())
}
