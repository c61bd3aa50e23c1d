/*
 * Describes one publication attachment and decodes the attachment list from JSON. An attachment is
 * verified only with both a revision and a file. Download and redraw need verification plus the
 * matching permission, and redraw also needs a drawio extension.
 */
package com.brabenor.reading

import java.net.URI
import kotlin.math.min
import org.json.JSONObject

data class PublishedAttachment(val url: String, val title: String, val revision: String?, val file: PublishedFile?, val download: Boolean?, val redraw: Boolean?) {
    /**
     * This is the lowercased text after the last dot of the URL path, so "/a/Plan.DrawIO" gives
     * "drawio". A path with no dot yields the whole path.
     */
    val extension = URI(url).path.substringAfterLast('.').lowercase()
    val name = URI(url).path.substringAfterLast('/')
    val verified = revision != null && file != null
    val canDownload = download == true && verified
    val canRedraw = extension == "drawio" && redraw == true && verified

    companion object {
        /**
         * A null publication or a missing array yields an empty list, and only the first 100
         * entries are examined.
         */
        fun decode(publication: JSONObject?, locale: String) = publication?.optJSONArray("attachments")?.let { array ->
            (0 until min(array.length(), 100)).mapNotNull { i ->
                val item = array.optJSONObject(i) ?: return@mapNotNull null
                val id = safeReaderAnchor(item.optString("id")) ?: return@mapNotNull null
                val url = item.optString("url")
                val uri = publicFileUrl(url) ?: return@mapNotNull null
                val path = uri.path ?: return@mapNotNull null
                val expectedFormat = when (item.optString("kind")) {
                    "markdown" -> "md" to "text/markdown"
                    "drawio" -> "drawio" to "application/vnd.jgraph.mxfile"
                    else -> return@mapNotNull null
                }
                // The kind must match the path ending case-insensitively, so "markdown" with ".MD"
                // passes. The locale must match exactly.
                if (!path.endsWith(".${expectedFormat.first}", true) || item.optString("locale") != locale) return@mapNotNull null
                // A blank revision, or one over 128 characters after trimming, becomes null and
                // leaves the attachment unverified.
                val revision = item.optString("version").trim().takeIf { it.length in 1..128 }
                val permissions = item.optJSONObject("permissions")
                // The file is kept only if its mimeType fits the kind. Non-Boolean permission
                // values become null.
                id to PublishedAttachment(url, path.substringAfterLast('/'), revision, PublishedFile.decode(item)?.takeIf { it.mimeType == expectedFormat.second }, permissions?.opt("download") as? Boolean, permissions?.opt("edit") as? Boolean)
            }.let { items ->
                // Attachments sharing an id or a url with another entry are dropped.
                val counts = items.groupingBy { it.first }.eachCount()
                val urls = items.groupingBy { it.second.url }.eachCount()
                // For example, ids a, a, b leave only b.
                items.mapNotNull { (id, item) -> item.takeIf { counts[id] == 1 && urls[item.url] == 1 } }
            }
        } ?: emptyList()
    }
}
