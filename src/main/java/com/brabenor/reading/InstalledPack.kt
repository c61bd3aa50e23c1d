/*
 * Pairs an installed pack's parsed JSON with its revision and byte size, and reads fields from the
 * JSON on demand instead of storing them. Each access to articles reparses every row into an
 * Entry, and book() returns a BookManifest only when a "book" object is present.
 */
package com.brabenor.reading

import org.json.JSONObject

data class InstalledPack(
    val revision: String,
    val data: JSONObject,
    val bytes: Long,
) {
    /**
     * These use getString, so a missing key throws JSONException on every read rather than once at
     * construction.
     */
    val id: String get() = data.getString("id")
    val title: String get() = data.getString("title")
    val locale: String get() = data.getString("locale")

    /**
     * Every row must carry id, url and readingLocale, and summary, date and category are left
     * empty.
     */
    val articles: List<Entry>
        get() = data.optJSONArray("articles").orEmpty().rows().map { row ->
            val id = row.getString("id")
            val originalUrl = row.getString("url")
            // The section is the id up to its first ':' ("b1:c3" gives "b1"; with no colon the whole
            // id stays), and a missing title falls back to the id.
            Entry(
                id = id,
                locale = locale,
                section = id.substringBefore(':'),
                title = row.optString("title", id),
                summary = "",
                date = "",
                url = originalUrl,
                originalUrl = originalUrl,
                category = "",
                categoryId = "",
                blocks = BookSource.parseBlocks(row, id, locale, originalUrl),
                readingLocale = row.getString("readingLocale"),
                version = row.optJSONObject("publication")?.optString("version").orEmpty(),
            )
        }

    /**
     * Chapters keep the JSON array's order, and the manifest takes the pack's own title and
     * locale, not fields from the book object.
     */
    fun book(): BookManifest? =
        data.optJSONObject("book")?.let { value ->
            BookManifest(
                chapters = value.getJSONArray("chapters").rows().map { chapter ->
                    BookChapter(
                        id = chapter.getString("id"),
                        title = chapter.getString("title"),
                        url = chapter.getString("url"),
                        path = chapter.getString("path"),
                        sha256 = chapter.getString("sha256"),
                        readingLocale = chapter.getString("readingLocale"),
                    )
                },
                id = value.getString("bookId"),
                title = title,
                version = value.getString("version"),
                locale = locale,
            )
        }
}
