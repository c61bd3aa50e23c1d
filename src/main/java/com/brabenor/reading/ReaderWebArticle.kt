/*
 * Turns an article page from the reader site into a flat list of reader blocks, or null when the
 * page can't be used. load checks the URL, fetches the page through BookSource and passes the text
 * to decode. Any failure other than cancellation becomes null. decode picks content roots by
 * section, strips page chrome from a copy of each root, and walks them with visit. visit emits
 * blocks through text, image and inline, where inline builds the styled spans that text and table
 * blocks carry.
 */
package com.brabenor.reading

import java.net.URI
import java.util.concurrent.CancellationException
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

internal object ReaderWebArticle {
    // Page chrome and non-content markup removed before extraction.
    private val excluded =
        "script,style,svg,template,noscript,nav,aside,button,input,footer,[hidden]," +
            "[aria-hidden=true],.site-content-license,.content-relations," +
            ".jr-reading-tools,.jr-resource-content,.translation-note,.copy-link," +
            ".item-meta,.item-reading-path,.book-reader-tools,.sr-only,.visually-hidden"

    suspend fun load(entry: Entry): List<Block>? {
        // Only plain https URLs on the reader host with no port, user info or query pass; a
        // fragment is allowed.
        val web = URI(entry.url)
        if (
            web.scheme != "https" ||
            web.host != "reader-site.example" ||
            web.port != -1 ||
            web.rawUserInfo != null ||
            web.rawQuery != null
        ) return null
        return try {
            // The fragment is stripped only for the fetch; decode still gets entry.url with it,
            // which the meditation section needs to find its root.
            decode(
                BookSource.read(URI(entry.url.substringBefore('#')), 8_000_000).decodeToString(),
                entry,
            )
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns null on a language mismatch, an unknown section, missing roots, or a result without
     * any substantive block.
     */
    fun decode(html: String, entry: Entry): List<Block>? {
        val document = Jsoup.parse(html, entry.url)
        // A lang of "en-GB" yields "en"; a missing attribute yields a blank value, which skips the
        // locale check.
        val documentLanguage = document.selectFirst("html")
            ?.attr("lang")
            ?.substringBefore('-')
        if (
            !documentLanguage.isNullOrBlank() &&
            documentLanguage != entry.readingLocale
        ) return null
        // For "meditation" the URL fragment names the root element, so "...#day-3" selects the
        // element with id "day-3"; any other unlisted section yields no roots.
        val roots = when (entry.section) {
            "meditation" ->
                listOfNotNull(URI(entry.url).fragment?.let(document::getElementById))
            "blog" ->
                listOfNotNull(document.selectFirst("main .story-body"))
            "papers" ->
                document.select("main #paper-abstract, main #paper-text").toList()
            "journal" ->
                listOfNotNull(document.selectFirst("main .jr-prose"))
            "skills" ->
                listOfNotNull(document.selectFirst("main .sk-detail-body, main .sk-update-body"))
            else -> emptyList()
        }
        val blocks = buildList {
            for (root in roots) {
                // Exclusions are removed from a clone, so the parsed document itself is left
                // intact.
                val copy = root.clone()
                copy.select(excluded).remove()
                visit(this, copy)
            }
        }
        // Headings, rules, captions and images alone don't count, so a page with only a title and
        // a picture returns null.
        return blocks.takeIf { body ->
            body.any {
                it.type in setOf(
                    "paragraph", "bullet", "quote", "table", "link", "code",
                )
            }
        }
    }

    private fun image(blocks: MutableList<Block>, element: Element) {
        // Falls back to data-src only when src is empty.
        val sourceAttribute = if (element.attr("src").isEmpty()) "data-src" else "src"
        val url = element.absUrl(sourceAttribute)
        // Images that resolve outside the reader site are dropped.
        if (!isReaderWebUrl(url)) return
        val offline = OfflineResource.from(url)
        // Without an offline resource whose MIME type starts with "image/", the source is emitted
        // as a link block.
        val type =
            if (offline?.mimeType?.startsWith("image/") == true) "image" else "link"
        blocks += Block(
            type,
            element.attr("alt").ifBlank {
                URI(url).path.substringAfterLast('/')
            },
            url,
        )
    }

    /**
     * Emits one block from the element's inline spans, then separately emits its images, because
     * inline skips img elements.
     */
    private fun text(
        blocks: MutableList<Block>,
        element: Element,
        type: String,
        preserveListNesting: Boolean = false,
    ) {
        val spans = inline(element, preserveListNesting)
        val label = spans.joinToString("") { it.text }
        if (label.isNotBlank()) {
            blocks += Block(
                type,
                label,
                anchor = element.id(),
                spans = spans,
                level = element.tagName()
                    .drop(1)
                    .toIntOrNull() ?: 2,
                publishedAnchor = safeReaderAnchor(element.id())
                    .takeIf { type == "heading" },
            )
        }
        // In list items, images under a nested ul/ol are skipped here because visiting that nested
        // list emits them.
        element.select("img").forEach { media ->
            if (
                !preserveListNesting ||
                media.parents()
                    .takeWhile { it != element }
                    .none { it.tagName() in setOf("ul", "ol") }
            ) image(blocks, media)
        }
    }

    private fun visit(blocks: MutableList<Block>, element: Element) {
        // Caps the number of extracted blocks per page.
        if (blocks.size >= 20_000) return
        when (element.tagName()) {
            "h1", "h2", "h3", "h4", "h5", "h6", "summary" ->
                text(blocks, element, "heading")
            "p", "dt", "dd" ->
                text(blocks, element, "paragraph")
            "li" -> {
                // inline skips nested lists for list items, so each nested li is then visited and
                // becomes its own bullet.
                text(blocks, element, "bullet", true)
                element.children()
                    .filter { it.tagName() in setOf("ul", "ol") }
                    .forEach { visit(blocks, it) }
            }
            "blockquote" -> text(blocks, element, "quote")
            "pre" ->
                blocks += Block("code", element.wholeText())
            "hr" ->
                blocks += Block("rule", "")
            "figcaption" -> text(blocks, element, "caption")
            "table" -> {
                // select("tr") also finds rows of nested tables; only rows whose nearest table
                // ancestor is this element are kept.
                val ownRows = element.select("tr").filter {
                    it.parents().firstOrNull { ancestor -> ancestor.tagName() == "table" } == element
                }
                // Rows without th or td cells are dropped.
                val cellGroups = ownRows
                    .map { row -> row.children().filter { it.tagName() in setOf("th", "td") } }
                    .filter(List<Element>::isNotEmpty)
                val grid = cellGroups.map { row ->
                    row.map { cell -> inline(cell, false) }
                }
                val rows = grid.map { row -> row.map { cell -> cell.joinToString("") { it.text } } }
                element.children()
                    .firstOrNull { it.tagName() == "caption" }
                    ?.let { text(blocks, it, "caption") }
                if (rows.isNotEmpty()) {
                    // The label joins cells with tabs and rows with newlines, so
                    // [["A","B"],["1","2"]] becomes "A\tB\n1\t2".
                    blocks += Block(
                        "table", rows.joinToString("\n") { it.joinToString("\t") },
                        rows = rows,
                        cellSpans = grid,
                        cellHeaders = cellGroups.map { row ->
                            row.map { it.tagName() == "th" }
                        }, anchor = element.id(),
                    )
                }
                // Cell images are emitted after the table because inline leaves img out of cell
                // spans.
                element.select("tr img").forEach { image(blocks, it) }
            }
            "img" -> image(blocks, element)
            "a" -> {
                val url = element.absUrl("href")
                val label = element.text()
                // Images inside the anchor come first; the link block is added only when it has
                // text or no image, so an image-only link yields just the image.
                element.select("img").forEach { image(blocks, it) }
                if (
                    isReaderWebUrl(url) &&
                    (label.isNotBlank() || element.selectFirst("img") == null)
                ) blocks += Block("link", label.ifBlank { url }, url)
            }
            else ->
                element.children().forEach { visit(blocks, it) }
        }
    }

    // Collapses whitespace runs into single spaces and merges adjacent text
    // that shares the same styles and link into one span.
    private fun inline(element: Element, preserveListNesting: Boolean): List<ReaderSpan> {
        val output = ArrayList<ReaderSpan>()
        // Spaces are deferred, so leading and trailing whitespace never reaches the output; a
        // space is written only before the next word.
        var pendingSpace = false
        var pendingLink: String? = null
        var pendingStyles: Set<String> = emptySet()

        fun add(value: String, styles: Set<String>, link: String?) {
            val last = output.lastOrNull()
            // Adjacent text with equal styles and link is merged, so "a", " ", "b" in one style
            // form the single span "a b".
            if (last != null && last.styles == styles && last.link == link) {
                output[output.lastIndex] = last.copy(text = last.text + value)
            } else {
                output += ReaderSpan(value, styles, link)
            }
        }

        fun visit(node: Node, styles: Set<String>, link: String?) {
            when (node) {
                is TextNode -> Regex("[\\s\\p{Z}]+|[^\\s\\p{Z}]+")
                    .findAll(node.wholeText)
                    .forEach { match ->
                        val value = match.value
                        if (value.first().isWhitespace()) {
                            // Whitespace before any output stays pending as false, which drops
                            // leading spaces.
                            pendingSpace = output.isNotEmpty()
                            pendingLink = link
                            pendingStyles = styles
                        } else {
                            if (pendingSpace) add(" ", pendingStyles, pendingLink)
                            add(value, styles, link)
                            pendingSpace = false
                        }
                    }
                is Element -> {
                    val tag = node.tagName()
                    // Tables and images are emitted by visit and text instead, and nested lists by
                    // their own list items when nesting is preserved.
                    if (
                        tag == "table" || tag == "img" ||
                        (preserveListNesting && tag in setOf("ul", "ol"))
                    ) return
                    if (tag == "br") {
                        // A line break is an unstyled, unlinked span, and any space pending before
                        // it is discarded.
                        add("\n", emptySet(), null)
                        pendingSpace = false
                        return
                    }
                    val style = when (tag) {
                        "strong", "b" -> "strong"
                        "em", "i" -> "emphasis"
                        "code" -> "inlineCode"
                        "del", "s" -> "strike"
                        "sub", "sup" -> tag
                        else -> null
                    }
                    // An anchor pointing off the reader site clears the link for its children
                    // rather than keeping the outer one.
                    val childLink = if (tag == "a") {
                        node.absUrl("href").takeIf(::isReaderWebUrl)
                    } else link
                    // Styles accumulate down the tree, so <b><i>x</i></b> gives x the styles
                    // strong and emphasis.
                    val childStyles = style?.let(styles::plus) ?: styles
                    node.childNodes().forEach { visit(it, childStyles, childLink) }
                }
            }
        }

        element.childNodes().forEach {
            visit(it, emptySet(), null)
        }
        return output
    }
}
