/*
 * Turns a JSON payload holding a versioned rich-text node tree into a flat list of Block values
 * for a reader view. decode creates one Decoder per payload and feeds it the top-level nodes.
 * Decoder.block dispatches on each node's type and hands runs of text to textBlock, which collects
 * styled ReaderSpan runs through inline and calls back into block for embedded figures, tables,
 * lists and images. All of them append to the Decoder's shared output list and count nodes through
 * guard, so trees that are too deep or too large fail with IllegalStateException.
 */
package com.brabenor.reading

import org.json.JSONArray
import org.json.JSONObject

object ReaderRichText {
    /**
     * Inline node types that add themselves to the style set of every span beneath them; any other
     * type passes its parent's styles through unchanged.
     */
    private val styles = setOf("strong", "emphasis", "sup", "sub", "strike", "inlineCode")

    /**
     * Returns null when there is no richText object or its schemaVersion is not 1; a missing
     * schemaVersion, url or nodes, or an entry that is not an object, throws from org.json
     * instead.
     */
    fun decode(payload: JSONObject): List<Block>? {
        if (!payload.has("richText")) return null
        val rich = payload.getJSONObject("richText")
        if (rich.getInt("schemaVersion") != 1) return null
        val decoder = Decoder(payload.getString("url"))
        rich.getJSONArray("nodes").forNodes { decoder.block(it, 0) }
        // An empty result or more than 20,000 blocks throws IllegalStateException, so callers get
        // a usable list, null, or an exception.
        return decoder.blocks.also { check(it.isNotEmpty() && it.size <= 20_000) }
    }

    /**
     * Loops over an array's objects and does nothing for null, so optional children arrays can be
     * passed straight in; getJSONObject throws on an entry that is not an object.
     */
    private inline fun JSONArray?.forNodes(action: (JSONObject) -> Unit) {
        if (this == null) return
        for (index in 0 until length()) action(getJSONObject(index))
    }

    private class Decoder(private val articleUrl: String) {
        val blocks: MutableList<Block> = ArrayList()
        /**
         * Counts every guarded node across the whole payload, not per branch, so the 100,000 cap
         * bounds total work.
         */
        private var visited = 0

        // Bounds nesting depth and the total number of visited nodes.
        private fun guard(depth: Int) {
            check(depth <= 64 && ++visited <= 100_000)
        }

        /**
         * True only when a direct child has type image; images nested deeper don't count.
         */
        private fun imageLink(node: JSONObject): Boolean {
            val children = node.optJSONArray("children") ?: return false
            return (0 until children.length()).any { children.optJSONObject(it)?.optString("type") == "image" }
        }

        /**
         * Appends zero or more blocks in document order for any node type; listDepth becomes the
         * depth of text blocks, capped at 4.
         */
        fun block(node: JSONObject, depth: Int, listDepth: Int = 0) {
            guard(depth)
            val type = node.getString("type")
            // An anchor that safeReaderAnchor rejects becomes an empty string, so later checks
            // only need to test for blank.
            val anchor = safeReaderAnchor(node.optString("anchor")).orEmpty()
            val children = node.optJSONArray("children")
            when (type) {
                "heading", "paragraph", "quote", "code", "list", "table", "figure", "link", "anchor", "group",
                "rule", "image", "media" -> Unit
                else -> {
                    // Unknown wrapper types are flattened: their children become blocks directly,
                    // and a childless node with non-blank text becomes a plain paragraph.
                    children.forNodes { block(it, depth + 1, listDepth) }
                    if (children == null) node.optString("text").takeIf { it.isNotBlank() }
                        ?.let { blocks.add(Block("paragraph", it)) }
                    return
                }
            }
            when (type) {
                "heading" -> textBlock(type, children, depth, anchor, level = node.optInt("level", 2).coerceIn(1, 6))
                "paragraph" -> textBlock(type, children, depth, anchor, level = node.optInt("level", 2).coerceIn(1, 6))
                "quote" -> textBlock("quote", children, depth, anchor)
                "code" -> blocks.add(Block("code", node.getString("text")))
                "list" -> {
                    var number = node.optInt("start", 1)
                    node.getJSONArray("items").forNodes { item ->
                        guard(depth + 1)
                        // An item's value resets the counter, so start 3 with a second item of
                        // value 10 numbers the items 3., 10., 11.
                        number = item.optInt("value", number)
                        // The counter advances only for ordered lists; unordered items all get a
                        // bullet.
                        val marker = if (node.optBoolean("ordered")) "${number++}." else "•"
                        textBlock("bullet", item.optJSONArray("children"), depth + 1, safeReaderAnchor(item.optString("anchor")).orEmpty(), marker = marker, listDepth = listDepth)
                    }
                }
                "table" -> {
                    val rows = ArrayList<List<List<ReaderSpan>>>()
                    val headers = ArrayList<List<Boolean>>()
                    // The caption block is emitted before the table block, at the table's own
                    // depth.
                    textBlock("caption", node.optJSONArray("caption"), depth)
                    node.getJSONArray("rows").forNodes { row ->
                        guard(depth + 1)
                        val cells = ArrayList<List<ReaderSpan>>()
                        val rowHeaders = ArrayList<Boolean>()
                        row.getJSONArray("cells").forNodes { cell ->
                            guard(depth + 2)
                            val runs = ArrayList<ReaderSpan>()
                            // Each child of a cell ends on its own line.
                            cell.optJSONArray("children")?.forNodes {
                                inline(it, depth + 3, runs = runs)
                                // Adds a newline after each child unless the runs already end with
                                // one; nothing is added while the cell is still empty, so an empty
                                // leading child leaves no blank line.
                                if (runs.lastOrNull()?.text?.endsWith('\n') == false) runs.add(ReaderSpan("\n", emptySet(), null))
                            }
                            // Drops the separator after the last child so the cell doesn't end in
                            // a newline; only a run that is exactly one newline is removed.
                            if (runs.lastOrNull()?.text == "\n") runs.removeAt(runs.lastIndex)
                            cells.add(runs.toList())
                            rowHeaders.add(cell.optBoolean("header"))
                        }
                        // Rows without cells are skipped, keeping rows, headers and the plain text
                        // aligned.
                        if (cells.isEmpty()) return@forNodes
                        rows.add(cells.toList())
                        headers.add(rowHeaders.toList())
                    }
                    // The plain text joins cells with tabs and rows with newlines, so rows [a, b]
                    // and [c, d] give a\tb\nc\td; when no row has cells, no table block is added.
                    val tableRows = rows.map { row -> row.map { cell -> cell.joinToString("") { it.text } } }
                    val plain = tableRows.takeIf(List<List<String>>::isNotEmpty)
                        ?.joinToString("\n") { row -> row.joinToString("\t") }
                    if (plain != null) blocks.add(Block("table", plain, anchor = anchor, rows = tableRows, cellSpans = rows, cellHeaders = headers))
                }
                "figure", "group" -> {
                    // A marker block carries the anchor, since figures and groups get no block of
                    // their own; the caption comes after the children.
                    if (anchor.isNotEmpty()) blocks.add(Block("anchor", "", anchor = anchor))
                    children.forNodes { block(it, depth + 1, listDepth) }
                    textBlock("caption", node.optJSONArray("caption"), depth)
                }
                "link" -> when {
                    // A link wrapping an image becomes the image blocks themselves, with the link
                    // target stored as their originalUrl.
                    imageLink(node) -> {
                        val firstChildBlock = blocks.size
                        children.forNodes { block(it, depth + 1, listDepth) }
                        // Only image blocks produced by this link's children are touched, found
                        // from the index recorded before them; one that already has an originalUrl
                        // keeps it unless directDiagramUrl accepts the href.
                        readerBodyLink(articleUrl, node.optString("url"))?.let { href ->
                            for (index in firstChildBlock until blocks.size) {
                                val image = blocks[index]
                                if (image.type == "image" && (image.originalUrl.isBlank() || directDiagramUrl(href) != null)) {
                                    blocks[index] = image.copy(originalUrl = href)
                                }
                            }
                        }
                    }
                    // A resolvable text link is decoded as a one-node paragraph so inline keeps
                    // its href; an unresolvable one only adds its children as blocks.
                    readerBodyLink(articleUrl, node.optString("url")) != null ->
                        textBlock("paragraph", JSONArray().put(node), depth, anchor)
                    else -> children.forNodes { block(it, depth + 1, listDepth) }
                }
                "anchor" -> {
                    val before = blocks.size
                    children.forNodes { block(it, depth + 1, listDepth) }
                    when {
                        // The anchor moves onto the first emitted block only when that block has
                        // none; otherwise, or when the children emitted nothing, a separate anchor
                        // block keeps it.
                        blocks.size > before && anchor.isNotBlank() && blocks[before].anchor.isBlank() ->
                            blocks[before] = blocks[before].copy(anchor = anchor)
                        anchor.isNotBlank() -> blocks.add(Block("anchor", "", anchor = anchor))
                    }
                }
                "image" -> {
                    // Images whose url fails isReaderWebUrl are dropped without a block.
                    val original = node.getString("url").takeIf(::isReaderWebUrl) ?: return
                    // A preview is used only under one fixed media prefix and only if it is a web
                    // URL; then url is the preview and originalUrl the full image, otherwise url
                    // is the original and originalUrl is empty.
                    val preview = node.optJSONObject("preview")?.optString("url")
                        ?.takeIf { it.startsWith("https://publisher.example/reader/v1/media/") && isReaderWebUrl(it) }
                    blocks.add(Block(
                        "image",
                        node.optString("alt"),
                        url = preview ?: original,
                        anchor = anchor,
                        originalUrl = preview?.let { original }.orEmpty()
                    ))
                }
                "media" -> {
                    val href = node.getString("url").takeIf(::isReaderWebUrl) ?: return
                    // A blank title falls back to the upper-cased media type; media is always
                    // emitted as a link block.
                    val title = node.optString("title").ifBlank {
                        node.optString("mediaType").uppercase()
                    }
                    blocks.add(Block("link", title, url = href))
                }
                "rule" -> blocks.add(Block("rule", ""))
            }
        }

        /**
         * Builds one or more blocks of the given type from children, splitting wherever a
         * paragraph or group ends outside bullets or an embedded block interrupts the text.
         */
        private fun textBlock(
            type: String,
            children: JSONArray?,
            depth: Int,
            anchor: String = "",
            level: Int = 2,
            marker: String = "•",
            listDepth: Int = 0
        ) {
            val runs = ArrayList<ReaderSpan>()
            val seen = LinkedHashSet<String>()
            // pending is the anchor for the next block flushed; the first non-blank block takes it
            // and it is then cleared.
            var pending = anchor
            val initialAnchor = anchor.takeIf(String::isNotEmpty)
            fun flush() {
                val text = runs.joinToString("") { it.text }
                // Whitespace-only text emits nothing, but pending and the collected inline anchors
                // carry over to the next block that does.
                if (text.isNotBlank()) {
                    // publishedAnchor is set only on the heading block that still carries the anchor
                    // passed in.
                    blocks.add(Block(
                        type, text, spans = runs.toList(), anchor = pending, level = level,
                        marker = marker, publishedAnchor = if (type == "heading" && initialAnchor == pending) initialAnchor else null,
                        inlineAnchors = seen.toSet(), depth = listDepth.coerceAtMost(4)
                    ))
                    pending = ""
                    seen.clear()
                }
                runs.clear()
            }
            fun collect(node: JSONObject, depth: Int) {
                when (node.optString("type")) {
                    "anchor" -> {
                        // An inline anchor names the block only if no anchor is pending yet;
                        // inline also records it in inlineAnchors.
                        if (pending.isBlank()) pending = safeReaderAnchor(node.optString("anchor")).orEmpty()
                        inline(node, depth, runs = runs, anchors = seen)
                    }
                    "link" -> {
                        // Flushing first keeps text that came before the image ahead of the image
                        // block.
                        if (imageLink(node)) {
                            flush()
                            block(node, depth, listDepth)
                        } else inline(node, depth, runs = runs, anchors = seen)
                    }
                    "figure", "table", "media", "image", "list" -> {
                        // Embedded blocks end the current text block and are decoded one list
                        // level deeper.
                        flush()
                        block(node, depth, listDepth + 1)
                    }
                    "paragraph", "group" -> {
                        guard(depth)
                        node.optJSONArray("children").forNodes { collect(it, depth + 1) }
                        // Bullets keep every paragraph of an item in one block; other types start
                        // a new block after each paragraph or group.
                        if (type != "bullet") flush()
                    }
                    else -> inline(node, depth, runs = runs, anchors = seen)
                }
            }
            children.forNodes { collect(it, depth + 1) }
            flush()
            // An anchor that never reached a text block survives as a standalone anchor block.
            if (pending.isNotBlank()) blocks.add(Block("anchor", "", anchor = pending))
        }

        /**
         * Appends spans depth-first: a node's own text comes before its children's, and each span
         * carries the styles and href inherited from its ancestors.
         */
        private fun inline(node: JSONObject, depth: Int, current: Set<String> = emptySet(),
                           url: String? = null, runs: MutableList<ReaderSpan>,
                           anchors: MutableSet<String>? = null) {
            guard(depth)
            safeReaderAnchor(node.optString("anchor"))?.let { anchors?.add(it) }
            val type = node.getString("type")
            // Styles accumulate, so emphasis inside strong gives a span with both.
            val style = if (type in styles) current + type else current
            // Each link replaces the inherited href; one that readerBodyLink rejects yields null,
            // so its text is unlinked even inside an outer link.
            val href = if (type == "link") readerBodyLink(articleUrl, node.optString("url")) else url
            // break nodes become a newline and their text is ignored.
            val text = if (type == "break") "\n" else node.optString("text")
            if (text.isNotEmpty()) runs.add(ReaderSpan(text, style, href))
            node.optJSONArray("children").forNodes { inline(it, depth + 1, style, href, runs, anchors) }
        }
    }
}
