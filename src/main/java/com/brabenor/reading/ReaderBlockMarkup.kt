/*
 * Turns JSON rows into Block values with inline link spans and table cells, tidies block lists,
 * and writes blocks back to JSON in the same shape that parseReaderBlock reads. parseReaderBlock
 * turns offset/length links into spans through inlineSpans, and encodeCachedReaderBlock turns
 * spans back into offset/length links. normalizeReaderBlocks can first rebuild flattened tables,
 * then walks the list, folding "link" blocks into earlier text and turning figure labels into
 * links. A block absorbed elsewhere is not removed: it becomes type "merged" with empty text, so
 * list indices stay stable.
 */
package com.brabenor.reading

import java.net.URI
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Table rows that are empty or not arrays are dropped, and a cell that is not an object becomes an
 * empty JSONObject, which reads as "". rows, cellSpans and cellHeaders all come from the same
 * filtered table, so their dimensions match.
 */
internal fun parseReaderBlock(row: JSONObject, kind: String): Block {
    val text = row.optString("text")
    val table = row.optJSONArray("table").mapValues { row -> (row as? JSONArray).mapValues { (it as? JSONObject) ?: JSONObject() } }.filter { it.isNotEmpty() }
    return Block(kind, text, row.optString("url"), row.optString("description"), spans = inlineSpans(text, row.optJSONArray("links")), anchor = row.optString("anchor"), rows = table.map { row -> row.map { it.optString("text") } }, originalUrl = row.optString("originalUrl").takeIf(::isReaderWebUrl).orEmpty(), cellSpans = table.map { row -> row.map { inlineSpans(it.optString("text"), it.optJSONArray("links")) } }, cellHeaders = table.map { row -> row.map { it.optBoolean("isHeader") } })
}

/**
 * A null array gives an empty list, and each index is passed through opt, so transform may receive
 * null.
 */
private fun <T> JSONArray?.mapValues(transform: (Any?) -> T): List<T> = if (this == null) emptyList() else List(length(), { transform(opt(it)) })

// Splits text into plain and linked spans; ranges that are out of bounds, overlap an earlier range or cut a surrogate pair are dropped.
private fun inlineSpans(text: String, links: JSONArray?): List<ReaderSpan> {
    // The check length <= text.length - offset avoids overflowing offset + length. For example, in
    // "hello world", offset 6 with length 5 gives InlineRange(6, 11). sortedBy is stable, so
    // ranges with the same start keep their input order.
    val ranges = links.mapValues { it as? JSONObject }.filterNotNull().mapNotNull { link -> val offset = link.optInt("offset", -1); val length = link.optInt("length", 0); val url = link.optString("url"); url.takeIf { offset >= 0 && length > 0 && offset <= text.length && length <= text.length - offset && isReaderWebUrl(it) && !splitsSurrogate(text, offset) && !splitsSurrogate(text, offset + length) }?.let { InlineRange(offset, offset + length, it) } }.sortedBy(InlineRange::start)
    // When no range is valid the result is empty rather than a single plain span; other code
    // treats empty spans as plain text.
    if (ranges.isEmpty()) return emptyList()
    val spans = mutableListOf<ReaderSpan>(); var cursor = 0
    // For "hello world" with ranges (0,5), (3,8) and (6,11), the result is "hello" linked, (3,8)
    // skipped because it starts before the cursor, " " plain, and "world" linked.
    for (range in ranges) { if (range.start < cursor) continue; if (range.start > cursor) spans += ReaderSpan(text.substring(cursor, range.start), emptySet(), null); spans += ReaderSpan(text.substring(range.start, range.end), emptySet(), range.url); cursor = range.end }
    if (cursor < text.length) spans += ReaderSpan(text.substring(cursor), emptySet(), null)
    return spans
}

/**
 * Offsets 0 and text.length never split a pair; only an index between a high and a low surrogate
 * does.
 */
private fun splitsSurrogate(text: String, index: Int): Boolean = index > 0 && index < text.length && text[index - 1].isHighSurrogate() && text[index].isLowSurrogate()

// Legacy "link" blocks are folded into the closest preceding text-like block; other block types break that chain.
internal fun normalizeReaderBlocks(blocks: List<Block>, recoverSnapshotTables: Boolean = false): List<Block> {
    // previous holds the index of the last block that a "link" block may attach to, or -1 when
    // there is none.
    val result = (if (recoverSnapshotTables) restoreSnapshotTables(blocks) else blocks).toMutableList(); var previous = -1
    result.indices.forEach { index ->
        val block = result[index]
        when (block.type) {
            "table" -> if (block.rows.isEmpty()) result[index] = block.copy(rows = tabularRows(block.text))
            "link" -> {
                // If attaching fails, the link block stays as it is. Either way previous is not
                // updated, so several link blocks in a row all target the same earlier block.
                if (previous >= 0 && isReaderWebUrl(block.url)) attachLegacyLink(result[previous], block.text, block.url)?.let {
                    result[previous] = it; result[index] = block.copy(type = "merged", text = "")
                }
                return@forEach
            }
            "merged" -> return@forEach
            "paragraph", "heading", "caption", "quote", "bullet" -> if (block.type == "paragraph" && block.spans.isEmpty()) result[index] = legacyFigureAction(block, result.subList(max(0, index - 2), index))
            else -> {
                // Any other type, such as an image, ends the chain.
                previous = -1
                return@forEach
            }
        }
        previous = index
    }
    return result
}

/**
 * Trimming keeps tabs, so empty cells at either end survive. For example, "a\tb\nc\td" gives
 * [[a,b],[c,d]].
 */
internal fun tabularRows(text: String) = if ("\t" !in text) emptyList() else text.trim { it.isWhitespace() && it != '\t' }.split("\n").map { row -> row.split("\t") }

// Rebuilds tables that were flattened into runs of paragraphs with "｜"-separated cells.
private fun restoreSnapshotTables(blocks: List<Block>): List<Block> {
    if (blocks.none { it.type == "paragraph" && "｜" in it.text }) return blocks
    val result = blocks.toMutableList(); var index = 0
    while (index < blocks.size) {
        val columns = blocks[index].snapshotColumns(); if (columns < 2) { index++; continue }
        // The run ends at the first later block whose column count differs or that has a non-blank
        // anchor, so an anchored paragraph starts a new run.
        val end = ((index + 1)..blocks.size).firstOrNull { candidate -> candidate == blocks.size || blocks[candidate].snapshotColumns() != columns || blocks[candidate].anchor.isNotBlank() } ?: blocks.size
        // Runs shorter than three rows stay as paragraphs. Three paragraphs each shaped "a｜b" have
        // 2 columns and become one table.
        if (end - index >= 3) {
            val rows = blocks.subList(index, end).map { it.text.split("｜").map(String::trim) }
            result[index] = blocks[index].copy(type = "table", text = rows.joinToString("\n") { it.joinToString("\t") }, rows = rows)
            for (i in index + 1..<end) result[i] = blocks[i].copy(type = "merged", text = "")
        }
        index = end
    }
    return result
}

/**
 * A non-paragraph or a linked paragraph gives 0, and a plain paragraph with no separator gives 1;
 * both fall below the two-column threshold.
 */
private fun Block.snapshotColumns(): Int = if (type != "paragraph" || spans.isNotEmpty()) 0 else text.count { it == '｜' } + 1

// Turns a plain "view full image" paragraph into a link to the preceding image, for images hosted on the reader's own site.
private fun legacyFigureAction(block: Block, previous: List<Block>): Block {
    val label = listOf("查看完整图 ↗", "View full image ↗", "View full figure ↗", "View full diagram ↗").firstOrNull { block.text.startsWith(it) } ?: return block
    val image = previous.lastOrNull { it.type == "image" } ?: return block
    val url = image.originalUrl.ifBlank { image.url }
    // If the URI fails to parse, the host counts as a mismatch.
    if (!isReaderWebUrl(url) || (runCatching { URI(url).host }.getOrNull() != "reading.example")) return block
    // Whatever follows the label is joined back with one space. For example, "View full image ↗
    // (2 MB)" becomes the linked label plus a plain " (2 MB)".
    val remainder = block.text.removePrefix(label).trimStart().let { if (it.isEmpty()) "" else " $it" }; val text = label + remainder
    return block.copy(text = text, spans = listOfNotNull(ReaderSpan(label, emptySet(), url), remainder.takeIf(String::isNotEmpty)?.let { ReaderSpan(it, emptySet(), null) }))
}

/**
 * A null result means nothing was attached, and the caller then leaves the link block in place.
 */
private fun attachLegacyLink(block: Block, label: String, url: String): Block? {
    if (label.isBlank()) return null
    if (block.type != "table") return addMatchingLink(block.text, block.spans, label, url)?.let { block.copy(spans = it) }
    val matches = block.rows.flatMapIndexed { row, cells -> cells.mapIndexedNotNull { column, text -> text.contains(label).takeIf { it }?.let { Triple(row, column, addMatchingLink(text, block.cellSpans.getOrNull(row)?.getOrNull(column).orEmpty(), label, url)) } } }
    // The label must appear in exactly one cell, and that cell must accept the link.
    val match = matches.singleOrNull()?.takeIf { it.third != null } ?: return null
    // Missing cellSpans entries become empty lists, so the result matches rows in shape.
    return block.copy(cellSpans = block.rows.mapIndexed { row, cells -> cells.mapIndexed { column, _ -> if (row == match.first && column == match.second) match.third!! else block.cellSpans.getOrNull(row)?.getOrNull(column).orEmpty() } })
}

// Links the single occurrence of label in text; fails if the label is missing, repeated or already linked elsewhere.
private fun addMatchingLink(text: String, spans: List<ReaderSpan>, label: String, url: String): List<ReaderSpan>? {
    // The second search starts at start + 1, so overlapping occurrences also count as repeats.
    val start = text.indexOf(label).takeIf { it >= 0 && text.indexOf(label, it + 1) < 0 } ?: return null
    val end = start + label.length; val source = spans.ifEmpty { listOf(ReaderSpan(text, emptySet(), null)) }; val result = mutableListOf<ReaderSpan>(); var cursor = 0
    // Spans outside [start, end) are copied unchanged, and overlapped spans are split into left,
    // linked middle and right. For "see docs here" with label "docs", the result is "see ", "docs"
    // linked and " here". This assumes the texts of the spans concatenate to text.
    for (span in source) { val next = cursor + span.text.length; if (next <= start || cursor >= end) result += span else { if (span.link != null && span.link != url) return null; max(0, start - cursor).let { left -> if (left > 0) result += span.copy(text = span.text.substring(0, left)) }; result += span.copy(text = span.text.substring(max(0, start - cursor), min(span.text.length, end - cursor)), link = url); min(span.text.length, end - cursor).let { right -> if (right < span.text.length) result += span.copy(text = span.text.substring(right)) } }; cursor = next }
    return result
}

@Throws(JSONException::class)
internal fun encodeCachedReaderBlock(block: Block): JSONObject = JSONObject().put("type", block.type).put("text", block.text).put("url", block.url).apply {
    if (block.description.isNotBlank()) put("description", block.description)
    if (block.anchor.isNotBlank()) put("anchor", block.anchor)
    if (block.originalUrl.isNotBlank()) put("originalUrl", block.originalUrl)
    // Returns null when no span is linked, so the key is left out. Offsets are cumulative span
    // lengths: "see " plain followed by "docs" linked gives offset 4, length 4.
    fun links(spans: List<ReaderSpan>): JSONArray? = spans.takeIf { it.any { span -> span.link != null } }?.let {
        val values = JSONArray(); var offset = 0
        it.forEach { span -> span.link?.let { url -> values.put(JSONObject().put("offset", offset).put("length", span.text.length).put("url", url)) }; offset += span.text.length }
        values
    }
    links(block.spans)?.let { put("links", it) }
    // Without a cellHeaders entry, isHeader defaults to true only for row 0.
    if (block.rows.isNotEmpty()) put("table", JSONArray().also { rows -> block.rows.forEachIndexed { row, cells -> rows.put(JSONArray().also { encodedCells -> cells.forEachIndexed { column, text -> encodedCells.put(JSONObject().put("text", text).put("isHeader", block.cellHeaders.getOrNull(row)?.getOrNull(column) ?: (row == 0)).also { cell -> links(block.cellSpans.getOrNull(row)?.getOrNull(column).orEmpty())?.let { cell.put("links", it) } }) } }) } })
}
