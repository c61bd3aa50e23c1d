/*
 * Loads book manifests, chapter content and related files over HTTPS and validates each part
 * before returning it. A manifest comes from the structured JSON descriptor first; for Chinese it
 * can fall back to scraping the HTML reader index. A chapter is read from its JSON body, whose raw
 * bytes must match the manifest digest, or from its HTML page. All downloads go through read,
 * which refuses redirects, caps the size, accepts only identity or gzip encoding and checks for
 * cancellation between buffers. A failed check, a JSON error or a bad status becomes an
 * IOException, and manifest relies on that to decide when to fall back.
 */
package com.brabenor.reading

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.util.zip.GZIPInputStream
import kotlin.io.use
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Entities
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.parser.ParseSettings
import org.jsoup.parser.Parser

object BookSource {
    private const val ORIGIN = "https://books.example"
    /**
     * The default byte cap, 4 × 1024 × 1024 = 4,194,304 bytes, used when no published size is
     * given.
     */
    private const val MAX_PAGE_BYTES = 4 * 1024 * 1024
    /**
     * Throws IOException when the request fails or when releaseId is missing, malformed or blank.
     */
    suspend fun releaseId(): String {
        return json(fetch("$ORIGIN/release.json")) {
            getString("releaseId").also { expect(it.isNotBlank(), "Missing release ID") }
        }
    }

    /**
     * Rejects unknown ids and locales before any request. Any IOException from structuredManifest
     * triggers the fallback, including its own validation failures and JSON errors that json
     * wraps, not only a missing descriptor. That happens only for the default zh locale with no
     * published source; otherwise the error propagates.
     */
    suspend fun manifest(id: String, locale: String = "zh", source: ContentSource? = null): BookManifest {
        expect(id in bookIds && locale in locales, "Unknown book or language")
        return try {
            structuredManifest(id, locale, source)
        } catch (structured: IOException) {
            // Chinese books without a published descriptor fall back to the HTML reader pages.
            if (locale != "zh" || source != null) throw structured
            legacyManifest(id)
        }
    }

    /**
     * The canonical link must equal the index URL exactly, so a moved or redirected page is
     * rejected. Chapter metadata is JSON stored in the data-book-resume attribute.
     */
    private suspend fun legacyManifest(id: String): BookManifest {
        val index = readUrl(id)
        val document = Jsoup.parse(fetch(index), index)
        expect(
            document.selectFirst("link[rel=canonical]")?.attr("href") == index,
            "Book index URL changed",
        )
        val title = document.selectFirst("main h1")?.text().orEmpty()
        val metadata = document.selectFirst("[data-book-resume]")?.attr("data-book-resume").orEmpty()
        expect(title.isNotBlank() && metadata.isNotBlank(), "Book index is missing")
        return json(metadata) {
            expect(
                getString("book") == id && getString("bodyLocale") == "zh",
                "Wrong book or language",
            )
            // chapters and progressChapters are parallel arrays matched by position: ids[2] must
            // equal progress[2].id, and their lengths must agree.
            val ids = getJSONArray("chapters")
            val progress = getJSONArray("progressChapters")
            val version = getString("version")
            expect(
                ids.length() in 1..200 &&
                    progress.length() == ids.length() &&
                    version.isNotBlank(),
                "Incomplete book index",
            )
            val chapters = List(ids.length()) { position ->
                val item = progress.getJSONObject(position)
                val chapterId = ids.getString(position)
                val chapterTitle = item.getString("title")
                expect(
                    chapterId == item.getString("id") &&
                        chapterPattern.matches(chapterId) &&
                        chapterTitle.isNotBlank() &&
                        item.getString("bodyLocale") == "zh",
                    "Invalid chapter metadata",
                )
                // Each chapter URL is the index URL plus the id and a slash, the same form
                // legacyChapter rebuilds and checks.
                BookChapter(chapterId, chapterTitle, "$index$chapterId/")
            }
            expect(chapters.distinctBy { it.id }.size == chapters.size, "Duplicate chapter ID")
            BookManifest(id, title, version, chapters)
        }
    }

    /**
     * With a path, the JSON body is used. The digest is taken over the raw bytes before any
     * parsing, so a body that changed after the manifest was read is rejected.
     */
    suspend fun chapter(book: BookManifest, chapter: BookChapter): List<Block> {
        val path = chapter.path ?: return legacyChapter(book, chapter)
        val bytes = fetchBytes("$ORIGIN$path")
        val payload = bytes.decodeToString()
        expect(
            readerDigest(bytes) == chapter.sha256,
            "Chapter changed during reading",
        )
        val blocks = json(payload) {
            expect(
                optString("bookId") == book.id &&
                    optString("readingLocale") == chapter.readingLocale,
                "Wrong chapter source",
            )
            // The expected body locale is the book's locale, while the readingLocale check above
            // uses the chapter's own value.
            parseBlocks(this, chapter.id, book.locale, chapter.url)
        }
        // Chinese chapters with inline diagrams are read from the HTML chapter page instead.
        if (!JSONObject(payload).optBoolean("inlineDiagrams") || book.locale != "zh") return blocks
        return legacyChapter(book, chapter)
    }

    /**
     * entry.id holds two or three colon-separated segments that each match chapterPattern. For
     * example, "intro:part-1" with locale en maps to /reader/v1/en/body/intro/part-1.json.
     */
    suspend fun articleData(entry: Entry): ByteArray {
        val parts = entry.id.split(':')
        expect(
            entry.locale in locales &&
                parts.size in 2..3 &&
                parts.all(chapterPattern::matches),
            "Unknown article",
        )
        val defaultPath = "/reader/v1/${entry.locale}/body/${parts.joinToString("/")}.json"
        val published = entry.source
        // A published source supplies both the path and the byte limit, and its bytes must match.
        // The id checks above still apply.
        val path = published?.path ?: defaultPath
        val bytes = fetchBytes("$ORIGIN$path", published?.bytes ?: MAX_PAGE_BYTES)
        if (published != null) expect(published.matches(bytes), "Article changed during reading")
        return bytes
    }

    private suspend fun structuredManifest(
        id: String,
        locale: String,
        published: ContentSource?,
    ): BookManifest {
        val path = "/reader/v1/$locale/books/$id"
        val index = "$ORIGIN/$locale/books/$id/read/"
        val bytes = fetchBytes(
            "$ORIGIN$path.json",
            published?.bytes ?: MAX_PAGE_BYTES,
        )
        // A published source must name this exact descriptor path and match the downloaded bytes.
        if (published != null) {
            expect(
                published.path == "$path.json" && published.matches(bytes),
                "Book index changed during reading",
            )
        }
        val metadata = bytes.decodeToString()
        return json(metadata) {
            expect(
                getInt("schemaVersion") == 1 &&
                    getString("bookId") == id &&
                    getString("locale") == locale,
                "Invalid book index",
            )
            val items = getJSONArray("chapters")
            expect(items.length() in 1..200, "Incomplete book index")
            val chapters = List(items.length()) { position ->
                val item = items.getJSONObject(position)
                val chapterId = item.getString("id")
                val readingLocale = item.getString("readingLocale")
                val chapterTitle = item.getString("title")
                val digest = item.getString("sha256")
                expect(
                    chapterPattern.matches(chapterId) &&
                        readingLocale in locales &&
                        chapterTitle.isNotBlank() &&
                        digest.matches(Regex("[0-9a-f]{64}")) &&
                        item.getString("url") == "$index$chapterId/" &&
                        item.getString("path") == "$path/chapters/$chapterId.json",
                    "Invalid chapter metadata",
                )
                BookChapter(
                    id = chapterId,
                    title = chapterTitle,
                    url = "$index$chapterId/",
                    path = item.getString("path"),
                    sha256 = digest,
                    readingLocale = readingLocale,
                )
            }
            expect(chapters.distinctBy { it.id }.size == chapters.size, "Duplicate chapter ID")
            BookManifest(id, getString("title"), getString("version"), chapters, locale)
        }
    }

    /**
     * The body's id, locale and url must match what the manifest expects. Block ids must run from
     * 1 in order, so the block at index 0 needs id 1.
     */
    internal fun parseBlocks(
        payload: JSONObject,
        id: String,
        locale: String,
        url: String,
    ): List<Block> {
        expect(
            payload.getInt("schemaVersion") == 1 &&
                payload.getString("id") == id &&
                payload.getString("locale") == locale &&
                payload.getString("url") == url,
            "Wrong content",
        )
        val items = payload.getJSONArray("blocks")
        expect(items.length() in 1..20_000, "Empty or oversized content")
        val blocks = buildList {
            for (index in 0 until items.length()) {
                val item = items.getJSONObject(index)
                val resourceUrl = item.optString("url")
                // A missing url gives an empty string and passes. Otherwise the URL must parse
                // with the https scheme; runCatching turns a parse error into a rejection.
                expect(
                    item.getInt("id") == index + 1 &&
                        (resourceUrl.isEmpty() ||
                            runCatching { URI(resourceUrl).scheme == "https" }.getOrDefault(false)),
                    "Invalid block",
                )
                // Called only so that a block without text throws before it is converted.
                item.getString("text")
                add(parseReaderBlock(item, item.getString("kind")))
            }
        }
        return normalizeReaderBlocks(blocks)
    }

    /**
     * The URL is rebuilt from the book id and must equal the manifest's chapter URL, so this path
     * always reads the Chinese reader pages.
     */
    private suspend fun legacyChapter(book: BookManifest, chapter: BookChapter): List<Block> {
        val url = "${readUrl(book.id)}${chapter.id}/"
        expect(chapter.id.matches(chapterPattern) && chapter.url == url, "Invalid chapter URL")
        val document = Jsoup.parse(
            fetch(url),
            url,
            Parser.htmlParser().settings(ParseSettings.preserveCase),
        ).apply {
            outputSettings().apply {
                syntax(Document.OutputSettings.Syntax.xml)
                escapeMode(Entities.EscapeMode.xhtml)
                prettyPrint(false)
            }
        }
        expect(
            document.selectFirst("link[rel=canonical]")?.attr("href") == url,
            "Wrong chapter page",
        )
        val body = document.selectFirst("main article.book-reader-content")
            ?: throw IOException("Chapter body not found")
        // Only the primary language subtag counts, so "zh-Hans" is accepted.
        expect(
            body.attr("lang").substringBefore("-") == "zh",
            "Chapter body is not the Chinese original",
        )
        // Hidden, scripted and screen-reader-only elements are removed before the walk, so their
        // text never becomes a block.
        body.select(
            "script, style, template, noscript, button, [hidden], [aria-hidden=true], .sr-only",
        ).remove()

        val blocks = mutableListOf<Block>()
        // Holds resource URLs that were already emitted, so a figure that appears both inside a
        // table and as a link is added once.
        val seenMedia = linkedSetOf<String>()

        // Blank text is dropped, so whitespace-only text nodes between elements produce nothing.
        fun add(kind: String, text: String) {
            if (text.isNotBlank()) blocks += Block(kind, text)
        }

        // An img uses src and anything else uses href, resolved against the page URL. Targets that
        // OfflineResource rejects are skipped. The label falls back from alt, to the element text,
        // to the last path segment; for example, .../figures/fig-1.png gives "fig-1.png".
        fun addMedia(element: Element) {
            val targetUrl = element.absUrl(if (element.tagName() == "img") "src" else "href")
            val resource = OfflineResource.from(targetUrl) ?: return
            if (!seenMedia.add(resource.url)) return
            val label = element.attr("alt").ifBlank {
                element.text().ifBlank { URI(targetUrl).path.substringAfterLast('/') }
            }
            blocks += Block(
                type = if (resource.mimeType.startsWith("image/")) "image" else "link",
                text = label,
                url = resource.url,
            )
        }

        // A recognised element emits its blocks and its subtree is not walked again, apart from
        // scanning it for media. An unrecognised element is walked into recursively.
        fun visit(node: Node) {
            when {
                node is TextNode -> add("paragraph", node.text().trim())
                node !is Element -> Unit
                node.tagName() == "table" -> {
                    val caption = node.selectFirst("caption")
                    if (caption != null) add("paragraph", caption.text())
                    // Each row's cells are joined by tabs and the rows by newlines. Two rows A,B
                    // and C,D give "A\tB\nC\tD".
                    val rows = node.select("tr").map { row ->
                        row.children()
                            .filter { it.tagName() == "td" || it.tagName() == "th" }
                            .joinToString("\t") { it.text() }
                    }
                    add("table", rows.joinToString("\n"))
                    node.select("img, a[href]").forEach(::addMedia)
                }

                node.tagName() == "img" -> addMedia(node)

                node.tagName() == "svg" -> {
                    // Adds the SVG namespace so the markup stays valid SVG when shown outside the
                    // page.
                    if (!node.hasAttr("xmlns")) {
                        node.attr("xmlns", "http://www.w3.org/2000/svg")
                    }
                    add("inline-svg", node.outerHtml())
                }

                // If addMedia added nothing, because the target was not an offline resource or had
                // already been seen, the link text is kept as a paragraph instead.
                node.tagName() == "a" -> {
                    val before = blocks.size
                    addMedia(node)
                    if (before == blocks.size) add("paragraph", node.text())
                }

                node.tagName() in sectionHeading || node.tagName() in inlineText -> {
                    add(
                        when (node.tagName()) {
                            in sectionHeading -> "heading"
                            "blockquote" -> "quote"
                            "li" -> "bullet"
                            "pre" -> "code"
                            else -> "paragraph"
                        },
                        if (node.tagName() == "pre") node.wholeText() else node.text(),
                    )
                    // Media inside a text element is added after that element's text block.
                    node.select("img, a[href]").forEach(::addMedia)
                }

                else -> node.childNodes().forEach(::visit)
            }
        }

        body.childNodes().forEach(::visit)
        expect(blocks.isNotEmpty(), "Chapter has no reading content: ${chapter.id}")
        return normalizeReaderBlocks(blocks)
    }

    /**
     * Always builds the Chinese reader path, whichever locale is requested.
     */
    private fun readUrl(id: String): String {
        expect(id in bookIds, "Unknown book")
        return "$ORIGIN/zh/books/$id/read/"
    }

    /**
     * Wraps JSONException, including errors thrown by getString and similar calls inside parse, as
     * IOException. manifest's fallback and the callers' error handling depend on that.
     */
    private fun <T> json(value: String, parse: JSONObject.() -> T): T =
        try {
            JSONObject(value).parse()
        } catch (error: JSONException) {
            throw IOException("Invalid book source metadata", error)
        }

    private fun expect(condition: Boolean, message: String) {
        if (!condition) throw IOException(message)
    }

    /**
     * Decodes the bytes as UTF-8; malformed sequences become replacement characters instead of
     * failing.
     */
    internal suspend fun fetch(url: String, maximumBytes: Int = MAX_PAGE_BYTES): String {
        return fetchBytes(url, maximumBytes).decodeToString()
    }

    /**
     * Allows only the fixed origin: https, host books.example, default port, and no credentials,
     * query or fragment.
     */
    internal suspend fun fetchBytes(url: String, maximumBytes: Int = MAX_PAGE_BYTES): ByteArray {
        val target = URI(url)
        expect(
            target.scheme == "https" &&
                target.host == "books.example" &&
                target.userInfo == null &&
                target.port == -1 &&
                target.rawQuery == null &&
                target.rawFragment == null,
            "Invalid source host or URL",
        )
        return read(target, maximumBytes)
    }

    /**
     * The descriptor supplies the size cap and the required MIME type. The downloaded bytes must
     * also pass file.matches.
     */
    internal suspend fun fetchPublishedFile(file: PublishedFile): ByteArray {
        val target = publicFileUrl(file.url) ?: throw IOException("Invalid published file URL")
        return read(
            target,
            file.bytes,
            connectTimeoutMillis = 5_000,
            readTimeoutMillis = 7_000,
            expectedMime = file.mimeType,
        ).also {
            expect(file.matches(it), "Published file did not match its descriptor")
        }
    }

    /**
     * A query string is allowed, because only the part before '?' is checked by publicFileUrl; a
     * fragment is rejected.
     */
    internal suspend fun fetchImage(url: String, maximumBytes: Int): ByteArray {
        val target = URI(url)
        expect(
            publicFileUrl(url.substringBefore('?')) != null &&
                target.rawFragment == null,
            "Invalid image URL",
        )
        return read(
            target,
            maximumBytes,
            connectTimeoutMillis = 5_000,
            readTimeoutMillis = 7_000,
        )
    }

    /**
     * The host must be in dashboardHosts. The path is fixed and responses are capped at 2,500,000
     * bytes.
     */
    internal suspend fun fetchPublicAnalytics(host: String): String {
        expect(
            host in dashboardHosts,
            "Unknown dashboard node",
        )
        val target = URI("https://$host/tools/wiser-platform-dashboard/public-analytics.json")
        return read(
            target,
            maximumBytes = 2_500_000,
            connectTimeoutMillis = 4_000,
            readTimeoutMillis = 5_000,
        )
            .decodeToString()
    }

    internal suspend fun read(
        target: URI,
        maximumBytes: Int,
        connectTimeoutMillis: Int = 10_000,
        readTimeoutMillis: Int = 20_000,
        expectedMime: String? = null,
    ): ByteArray {
        // Checks for cancellation before opening a connection, and again before each buffer read
        // below.
        currentCoroutineContext().ensureActive()
        val connection = target.toURL().openConnection() as HttpURLConnection
        try {
            // Redirects are not followed, so a 3xx response fails the status-200 check.
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.connectTimeout = connectTimeoutMillis
            connection.readTimeout = readTimeoutMillis
            connection.setRequestProperty("User-Agent", "Reader-Android/0.3")
            // Asks for identity encoding, but a gzip response is still accepted below.
            connection.setRequestProperty("Accept-Encoding", "identity")
            expect(connection.responseCode == 200, "Book source unavailable")
            expectedMime?.let {
                expect(
                    connection.contentType?.substringBefore(';')?.trim().equals(it, true),
                    "Unexpected published file MIME type",
                )
            }
            val encoding = connection.contentEncoding
            expect(
                encoding == null ||
                    encoding.equals("identity", true) ||
                    encoding.equals("gzip", true),
                "Unexpected HTTP encoding",
            )
            val compressed = encoding.equals("gzip", true)
            // A gzip Content-Length counts compressed bytes, so it is ignored and the cap applies
            // to the decompressed output. contentLengthLong is -1 when the header is absent.
            val declared = if (compressed) -1L else connection.contentLengthLong
            expect(declared <= maximumBytes, "Book page is too large")
            val output = ByteArrayOutputStream()
            connection.inputStream.use { raw ->
                (if (compressed) GZIPInputStream(raw) else raw).use { input ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val count = input.read(buffer)
                        if (count == -1) break
                        // Checking before the write keeps the buffer within the cap. With the
                        // default cap, 4,190,000 buffered bytes plus a 16,384-byte read gives
                        // 4,206,384, which is rejected.
                        expect(output.size() + count <= maximumBytes, "Book page is too large")
                        output.write(buffer, 0, count)
                    }
                }
            }
            // When a length was declared, a shorter or longer body is rejected.
            expect(
                declared < 0 || declared == output.size().toLong(),
                "Book page download is incomplete",
            )
            return output.toByteArray()
        } finally {
            // Disconnects on both success and failure.
            connection.disconnect()
        }
    }

    private val locales = setOf("zh", "en", "ja", "ko", "th", "vi", "id")
    private val bookIds = setOf("blockchain", "stakeholder-capital")
    /**
     * Matches lowercase alphanumeric segments joined by single hyphens. "part-2" matches; "-a",
     * "a--b" and "Part" do not.
     */
    private val chapterPattern = Regex("[a-z0-9]+(?:-[a-z0-9]+)*")
    private val inlineText =
        setOf("p", "blockquote", "li", "figcaption", "pre", "dt", "dd")
    private val sectionHeading = setOf("h1", "h2", "h3", "h4", "h5", "h6")
}
