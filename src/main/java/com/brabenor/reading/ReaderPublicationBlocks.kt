/*
 * Merges a publication's section and figure rows into the article's blocks, starting from the rich
 * blocks when given and the legacy ones otherwise. Each row names a legacy block by its 1-based
 * blockId. When rich blocks are used, a row is applied only if exactly one block of the same type
 * matches that legacy block. Sections set a heading's anchor and level. Figures set the anchor,
 * the viewer link and a published image, and may fold an identical caption that follows into the
 * figure.
 */
package com.brabenor.reading

import android.net.Uri
import org.json.JSONObject

fun applyPublication(publication: JSONObject, entry: Entry, legacy: List<Block>, rich: List<Block>?): List<Block> {
    val blocks = (rich ?: legacy).toMutableList()
    val usedAnchors = mutableSetOf<String>()
    val usedBlockIds = mutableSetOf<Int>()
    for (index in blocks.indices) {
        // Clearing every publishedAnchor first means a block keeps one only if a section row
        // attaches it in this run, which readerShareUrl depends on.
        if (blocks[index].publishedAnchor != null) {
            blocks[index] = blocks[index].copy(publishedAnchor = null)
        }
    }
    // Rows past the legacy block count are ignored and non-object entries are skipped; a missing
    // key gives an empty list.
    fun publicationRows(key: String): List<JSONObject> = publication.optJSONArray(key)?.let { array ->
        (0 until minOf(array.length(), legacy.size)).mapNotNull { array.optJSONObject(it) }
    }.orEmpty()
    // Applies each row whose anchor and block id are unique and unused to exactly one matching block.
    fun <T> attach(
        key: String,
        type: String,
        match: (Block, Block, String) -> Boolean,
        apply: (Int, JSONObject, String) -> T?
    ) {
        val anchorCounts = publicationRows(key).groupingBy { it.optString("") }.eachCount()
        // Counts run over all rows, so a blockId repeated by any two rows disqualifies both, even
        // if one of them would be skipped later.
        val blockCount = publicationRows(key).groupingBy { it.opt("blockId") }.eachCount()
        for (row in publicationRows(key)) {
            val anchor = safeReaderAnchor(row.optString("")) ?: continue
            val blockID = row.opt("blockId") as? Int ?: continue
            if (anchorCounts[anchor] != 1 || blockCount[blockID] != 1 ||
                anchor in usedAnchors || blockID in usedBlockIds
            ) continue
            // blockId is 1-based: blockId 3 points at legacy[2].
            val legacyIndex = blockID - 1
            if (legacy.getOrNull(legacyIndex)?.type != type) continue
            // Without rich blocks, the list is a copy of legacy, so the legacy index is used
            // directly.
            val candidates = if (rich == null) listOf(legacyIndex) else blocks.indices.filter {
                blocks[it].type == type && match(blocks[it], legacy[legacyIndex], anchor)
            }
            // With zero or several candidates the row is skipped, and its anchor and block id stay
            // free.
            val target = candidates.singleOrNull() ?: continue
            usedAnchors += anchor
            usedBlockIds += blockID
            apply(target, row, anchor)
        }
    }
    fun readerVisibleText(value: String): String =
        value.replace(Regex(""), "").trim()
    attach("sections", "heading", { rich, fallback, _ ->
        rich.anchor == fallback.anchor || readerVisibleText(rich.text) == readerVisibleText(fallback.text)
    }) { index, section, anchor ->
        val level = section.opt("level") as? Int ?: return@attach Unit
        if (level !in 1..6 || section.optString("title").isBlank()) return@attach Unit
        blocks[index] = blocks[index].copy(
            anchor = anchor,
            level = level,
            publishedAnchor = anchor
        )
    }
    attach("figures", "image", { rich, fallback, _ ->
        rich.url == fallback.url || rich.originalUrl == fallback.url
    }) { index, figure, anchor ->
        val original = figure.optJSONObject("original")?.let { PublishedFile.decode(it, entry.readingLocale) }
        val preview = figure.optJSONObject("preview")?.let { PublishedFile.decode(it, entry.readingLocale) }
        val viewer = validFigureViewer(figure.optString("viewerUrl"), entry.url, anchor, original?.url)
        // An image is built only when both files decode, the original is SVG and the preview is
        // JPEG, both are in the reading locale with known sizes, and the preview path is named
        // after its sha256.
        val image = if (original?.mimeType == "image/svg+xml" && preview?.mimeType == "image/jpeg" &&
            original.locale == entry.readingLocale && preview.locale == entry.readingLocale &&
            original.width != null && original.height != null && preview.width != null && preview.height != null &&
            Uri.parse(preview.url).path == "/reader/v1/media/${preview.sha256}.jpg"
        ) {
            PublishedFigure(original, preview, figure.optString("caption"))
        } else {
            null
        }
        val text = figure.optString("").ifBlank { blocks[index].text }
        // figure is overwritten even with null, so a row that fails the image checks removes any
        // figure the block had; a rejected viewer keeps the old originalUrl.
        blocks[index] = blocks[index].copy(
            text = text,
            anchor = anchor,
            originalUrl = viewer ?: blocks[index].originalUrl,
            figure = image
        )
        val caption = blocks.getOrNull(index + 1)
        if (image?.caption?.isNotBlank() == true && caption?.type in setOf("paragraph", "caption") &&
            readerVisibleText(caption?.text.orEmpty()) == readerVisibleText(image.caption)
        ) {
            blocks[index + 1] = caption!!.copy(type = "merged", text = "")
        }
    }
    // Blocks keep their order and count, and a merged caption keeps its slot with type "merged".
    return blocks
}

// Accepts only a diagram viewer page for this figure that links back to the figure's anchor in the article.
private fun validFigureViewer(value: String, articleUrl: String, anchor: String, original: String?): String? {
    // The query is cut off before publicFileUrl, which rejects any query; the full value is parsed
    // next so that the back parameter can be read.
    if (original == null || publicFileUrl(value.substringBefore('?')) == null) return null
    val uri = Uri.parse(value)
    val path = uri.path ?: return null
    // Example: /diagrams/viewer.html and /diagrams/viewer-de.html pass the path test. In addition,
    // directDiagramUrl of the value must equal the original file's URL.
    if (!Regex("""/diagrams/viewer(?:-[a-z]{2})?\.html""").matches(path) || uri.fragment != null ||
        directDiagramUrl(value) != original
    ) return null
    val back = uri.getQueryParameters("back").singleOrNull()
    return value.takeIf { back == articleUrl.removePrefix("https://reader.example") + "#" + anchor }
}
