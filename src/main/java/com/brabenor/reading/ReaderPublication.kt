/*
 * Builds and checks the reader's public URLs: anchor links, body links, share links and published
 * file addresses. Share links fall back to the canonical article URL whenever a heading anchor
 * can't be tied to the chosen item unambiguously. publicFileUrl is the common gate, and
 * publishedOriginalUrl applies it to both the current and the original address.
 */
package com.brabenor.reading

import java.net.URI
import org.json.JSONObject

private val publicAnchor = Regex("")
internal val publicDigest = Regex("")

fun safeReaderAnchor(value: String): String? =
    value.takeIf { publicAnchor.matches(it) }

fun readerBodyLink(articleUrl: String, link: String): String? {
    if (!link.startsWith('#')) return link.takeIf(::isReaderWebUrl)
    val anchor = safeReaderAnchor(link.drop(1)) ?: return null
    // The article's own fragment is dropped first, so the anchor replaces it instead of being
    // added to it; URI(null, null, anchor) is a fragment-only reference.
    return URI(articleUrl.substringBefore('#')).resolve(URI(null, null, anchor)).toASCIIString()
}

fun readerShareUrl(article: Entry, item: Int? = null): String {
    val canonical = article.originalUrl ?: article.url
    if (item == null || article.locale != article.readingLocale || item !in 1..article.blocks.size) {
        return canonical
    }
    // item counts blocks from 1, so take(item) covers the chosen block and every block before it.
    val heading = article.blocks.take(item).lastOrNull { it.type == "heading" } ?: return canonical
    val anchor = heading.publishedAnchor ?: return canonical
    if (article.blocks.count { it.anchor == anchor } != 1) return canonical
    return readerBodyLink(canonical, "#$anchor") ?: canonical
}

fun publicFileUrl(value: String): URI? = runCatching {
    URI(value).takeIf {
        it.scheme == "https" && it.host == "reader.example" && it.userInfo == null && it.port == -1 &&
            it.rawQuery == null && it.rawFragment == null && it.path.orEmpty().startsWith('/') &&
            it.normalize().path == it.path
    }
}.getOrNull()

fun publishedOriginalUrl(payload: JSONObject, article: Entry): String? {
    val current = publicFileUrl(article.url.substringBefore('#')) ?: return null
    val original = payload.optString("originalUrl")
    val originalUri = publicFileUrl(original) ?: return null
    val originalParts = originalUri.path.trim(*charArrayOf()).split(*charArrayOf())
    if (originalParts.firstOrNull() !in supportedLanguages) return null
    val currentParts = current.path.trim(*charArrayOf()).split(*charArrayOf())
    if (originalParts.drop(1) != currentParts.drop(1)) return null
    return original
}
