/*
 * Describes a reader JSON document by path, SHA-256 digest and byte length, built from a catalog
 * row and later used to check fetched bytes against both.
 */
package com.brabenor.reading

import org.json.JSONObject

data class ContentSource(val path: String, val sha256: String, val bytes: Int) {
    fun matches(data: ByteArray) = data.size == bytes && readerDigest(data) == sha256

    companion object {
        private val hash = Regex("[0-9a-f]{64}")

        fun parse(row: JSONObject, locale: String, id: String, kind: String): ContentSource? {
            if (!row.has("content")) return null
            val content = row.getJSONObject("content")
            // Books keep only the id after its first colon, so "x:y" gives "books/y"; other kinds
            // turn every colon into a slash, so "a:b" gives "body/a/b".
            val suffix = if (kind == "books") "books/" + id.substringAfter(':') else "body/" + id.replace(':', '/')
            val source = ContentSource(content.getString("path"), content.getString("sha256"), content.getInt("bytes"))
            check(source.path == "/reader/v1/$locale/$suffix.json" && ".." !in source.path)
            // The row's revision must equal the digest, and size must be 1 to 4194304 bytes, or
            // check throws.
            check(hash.matches(source.sha256) && row.optString("revision") == source.sha256 && source.bytes in 1..(4 * 1024 * 1024))
            return source
        }
    }
}
