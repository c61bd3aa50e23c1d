/*
 * Turns an allowed book URL into a downloadable resource with a stable local file name and a MIME
 * type looked up from its extension; from returns null for any other URL.
 */
package com.brabenor.reading

import java.net.URI
import java.security.MessageDigest

data class OfflineResource(val url: String, val name: String, val mimeType: String, val published: PublishedFile? = null) {
    val isRaster: Boolean get() = mimeType.startsWith("image/") && mimeType != "image/svg+xml"

    companion object {
        fun from(url: String): OfflineResource? {
            val uri = runCatching { URI(url) }.getOrNull() ?: return null
            // Rejects any host other than books.example and the publication host, a non-default
            // port, user info or a fragment; query strings are not checked.
            if (uri.scheme != "https" || uri.host !in setOf("books.example", "reader.example") || uri.userInfo != null || uri.port != -1 || uri.fragment != null) return null
            val ext = uri.path.orEmpty().substringAfterLast('.', "").lowercase()
            val type = offlineTypes[ext] ?: return null
            // Local file name: hex SHA-256 of the URL plus its extension
            val digest = MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it.toInt() and 0xff) }
            return OfflineResource(url, "$digest.$ext", type)
        }
    }
}
