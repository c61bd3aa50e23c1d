package com.brabenor.reading

import java.net.URI

/**
 * A link the reader may open, show or encode as a web page, that is an https URL with a host, on
 * the default port and without user info.
 */
internal fun isReaderWebUrl(url: String): Boolean = runCatching {
    val uri = URI(url)
    uri.scheme == "https" && !uri.host.isNullOrEmpty() && uri.port == -1 && uri.rawUserInfo == null
}.getOrDefault(false)

/** The published diagram source a link leads to, when it is one. */
internal fun directDiagramUrl(value: String): String? =
    publicFileUrl(value)?.takeIf { it.path.endsWith(".drawio") }?.toString()

/**
 * Images of the reading blocks that have no original of their own take the diagram source that
 * the same image links to in the legacy blocks.
 */
internal fun List<Block>.attachPublicDiagramLinks(legacy: List<Block>): List<Block> = map { block ->
    if (block.type != "image" || block.originalUrl.isNotBlank()) return@map block
    val original = legacy.firstOrNull { it.type == "image" && it.url == block.url }?.originalUrl
    original?.takeIf { directDiagramUrl(it) != null }?.let { block.copy(originalUrl = it) } ?: block
}
