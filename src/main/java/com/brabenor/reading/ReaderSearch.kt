/*
 * Loads a per-language search index from assets and ranks reader entries against a query.
 * readSearchIndex maps entry ids to SearchBody values, or returns an empty map when reading,
 * parsing or validation fails. Text is first canonicalised (whitespace collapsed, NFKC,
 * root-locale lowercase) and then folded to drop diacritics after Latin letters. searchReader
 * compares both forms with titles, then metadata, then body text, and returns the matches ordered
 * by rank. checkActive runs once per entry that passes the section filter, so a caller can stop a
 * long search by throwing from it.
 */
package com.brabenor.reading

import android.content.Context
import java.text.Normalizer
import java.util.Locale
import org.json.JSONObject

/**
 * Section keys; searchReader also accepts "all" to match every section.
 */
val searchSections = listOf("journal", "papers", "books", "blog", "skills", "meditation")

/**
 * Covers Unicode separators such as the no-break space as well as ordinary whitespace.
 */
private val searchSpacing = Regex("[\\s\\p{Z}]+")

internal fun readSearchIndex(context: Context, language: String): Map<String, SearchBody> = runCatching {
    val payload = context.assets.open("reader/v1/$language/search.json").bufferedReader().use {
        JSONObject(it.readText())
    }
    // check throws on a mismatch, and runCatching turns that, a missing asset or malformed JSON
    // into an empty map.
    check(payload.getInt("schemaVersion") == 1 && payload.getString("locale") == language)
    val items = payload.getJSONObject("items")
    buildMap {
        for (key in items.keys().asSequence()) {
            val item = items.getJSONObject(key)
            put(key, SearchBody(item.getString("revision"), item.getString("text")))
        }
    }
}.getOrDefault(emptyMap())

internal fun readerSearchTerms(value: String): String =
    value.replace(searchSpacing, " ").trim()

private fun canonicalSearchText(value: String): String =
    Normalizer.normalize(readerSearchTerms(value), Normalizer.Form.NFKC).lowercase(Locale.ROOT)

// Drops combining marks that follow Latin letters (diacritics) and maps "đ" to "d".
internal fun foldSearchText(value: String): String {
    // NFD splits "é" into "e" plus a combining accent so the accent can be dropped on its own; "đ"
    // does not decompose, so it is mapped by hand.
    val folded = Normalizer.normalize(canonicalSearchText(value), Normalizer.Form.NFD)
    val builder = StringBuilder(folded.length)
    var previousScript = Character.UnicodeScript.UNKNOWN
    var index = 0
    while (index < folded.length) {
        var codePoint = folded.codePointAt(index)
        index += Character.charCount(codePoint)
        when (Character.getType(codePoint).toByte()) {
            Character.NON_SPACING_MARK, Character.COMBINING_SPACING_MARK, Character.ENCLOSING_MARK -> {
                // Marks after non-Latin letters, such as Thai vowel signs, are kept; a mark at the
                // start is also kept because previousScript starts as UNKNOWN.
                if (previousScript != Character.UnicodeScript.LATIN) builder.appendCodePoint(codePoint)
            }
            else -> {
                previousScript = Character.UnicodeScript.of(codePoint)
                // Only the lowercase form is needed because canonicalSearchText has already
                // lowercased the text.
                if (codePoint == 0x0111) codePoint = 'd'.code
                builder.appendCodePoint(codePoint)
            }
        }
    }
    // Recomposes the marks that were kept.
    return Normalizer.normalize(builder.toString(), Normalizer.Form.NFC)
}

internal fun searchReader(
    entries: List<Entry>,
    query: String,
    language: String,
    index: Map<String, SearchBody>,
    section: String,
    includeBody: Boolean = true,
    checkActive: () -> Unit = {},
): List<Entry> {
    val foldedQuery = foldSearchText(query)
    // A blank query returns no matches rather than every entry.
    if (foldedQuery.isEmpty()) return emptyList()
    val canonicalQuery = canonicalSearchText(query)
    val terms = foldedQuery.split(' ')
    return entries.asSequence()
        .filter { section == "all" || it.section == section }
        .mapNotNull { entry ->
            checkActive()
            val title = canonicalSearchText(entry.title)
            val foldedTitle = foldSearchText(title)
            val foldedMetadata = foldSearchText(listOf(
                foldedTitle, entry.summary, entry.category, entry.date, sectionName(entry.section, language)
            ).joinToString(" "))
            // Lower rank sorts first: exact title, folded title, title prefix, title terms, metadata, body.
            val rank = when {
                // For example, the query "Café" against the title "cafe" fails here, since "café"
                // differs from "cafe", but ranks 1 on the next line.
                title == canonicalQuery -> 0
                foldedTitle == foldedQuery -> 1
                foldedTitle.startsWith(foldedQuery) -> 2
                // Terms may match in any order and inside words, so "not dai" matches "daily
                // notes".
                terms.all { foldedTitle.contains(it) } -> 3
                terms.all { foldedMetadata.contains(it) } -> 4
                else -> {
                    if (!includeBody) return@mapNotNull null
                    // The precomputed body is used only for the same locale and a matching source
                    // revision; otherwise the body is folded from the blocks.
                    val body = index[entry.id]
                        ?.takeIf { entry.locale == language && it.revision == entry.source?.sha256 }
                        ?.foldedText ?: foldSearchText(entry.blocks.joinToString(" ") { it.text })
                    // Each term can be found in either the metadata or the body.
                    if (!terms.all { foldedMetadata.contains(it) || body.contains(it) }) return@mapNotNull null
                    5
                }
            }
            // sortedBy is stable, so entries with equal rank keep their input order.
            entry to rank
        }
        .sortedBy { it.second }
        .map { it.first }
        .toList()
}
