/*
 * Describes one published file taken from a JSON row. decode checks each field and returns null if
 * any check fails, since runCatching catches the error. matches then tests downloaded bytes
 * against the declared length and digest.
 */
package com.brabenor.reading

import org.json.JSONObject

data class PublishedFile(
    val url: String,
    val locale: String,
    val mimeType: String,
    val bytes: Int,
    val sha256: String,
    val width: Int? = null,
    val height: Int? = null
) {
    /**
     * The size check comes first, so with && the digest is skipped when the length differs.
     */
    fun matches(data: ByteArray): Boolean = data.size == bytes && readerDigest(data) == sha256

    companion object {
        fun decode(row: JSONObject, inheritedLocale: String? = null): PublishedFile? = runCatching {
            val url = row.getString("url")
            check(publicFileUrl(url) != null)
            // A row without a locale uses inheritedLocale; if both are missing, requireNotNull
            // throws and decode returns null.
            val declaredLocale = if (row.has("locale")) row.getString("locale") else requireNotNull(inheritedLocale)
            check(supportedLanguages.containsKey(declaredLocale))
            val mimeType = row.getString("mimeType").lowercase()
            check(Regex("[a-z0-9.+-]+/[a-z0-9.+-]+").matches(mimeType))
            // The length must be read as an Int; a string or other type rejects the row.
            val byteCount = row.opt("bytes") as? Int ?: error("Missing file length")
            val digest = row.getString("sha256")
            // Published files are limited to 16 MiB.
            check(byteCount in 1..16_777_216 && publicDigest.matches(digest))
            // A width or height that is missing, not an Int, or outside 1..20000 becomes null
            // instead of rejecting the row.
            PublishedFile(
                url,
                declaredLocale,
                mimeType,
                byteCount,
                digest,
                (row.opt("width") as? Int)?.takeIf { it in 1..20_000 },
                (row.opt("height") as? Int)?.takeIf { it in 1..20_000 }
            )
        }.getOrNull()
    }
}
