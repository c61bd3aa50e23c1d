/*
 * Compose screens for reading an offline book. A download panel picks one of three actions from
 * the cache and progress state. The chapter reader wraps its content in the paper theme. A
 * contents list can be searched, a navigation bar steps through chapters one at a time, and a body
 * lays out a chapter's blocks by their type. Chapter choice passes upward as a 0-based index
 * through the onSelect and onSelectChapter callbacks. Scroll state and the selected index come
 * from the caller; only the contents query is held here.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.util.Locale

@Composable
fun BookDownloadPanel(
    language: String,
    chapterCount: Int?,
    downloadProgress: Pair<Int, Int>? = null,
    busy: Boolean = false,
    cachedBytes: Long? = null,
    readingLocale: String = "zh",
    hasResume: Boolean = false,
    error: Boolean = false,
    onDownload: () -> Unit,
    onOpen: () -> Unit,
) {
    // A non-null cachedBytes is the only sign that the book is stored locally, and it decides
    // which control the panel shows.
    val colors = MaterialTheme.colorScheme
    val cached = cachedBytes != null
    val size = cachedBytes?.let {
        // Bytes become decimal megabytes in the UI language's number format with at most one
        // fractional digit, so 2_345_678 bytes shows as 2.3 MB in English and 2,3 MB in German.
        NumberFormat.getNumberInstance(Locale.forLanguageTag(language)).apply { maximumFractionDigits = 1 }.format(it / 1_000_000.0) + " MB"
    }
    // The "zh" reading locale means the untranslated edition; any other locale is shown by its
    // language name.
    val edition = if (readingLocale == "zh") BookText.CHINESE_ORIGINAL.inLanguage(language) else languageName(readingLocale)
    // Missing parts are dropped before joining, so an uncached book with no known chapter count
    // shows only the edition label.
    val metadata = listOfNotNull(edition, chapterCount?.let { BookText.CHAPTER_COUNT.inLanguage(language, it) }, size).joinToString("  ·  ")
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = colors.surfaceContainerHigh) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(BookText.OFFLINE_EDITION.inLanguage(language), style = MaterialTheme.typography.titleMedium, color = colors.onSurface)
            Text(metadata, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
            if (!cached) Text(BookText.DOWNLOAD_DETAILS.inLanguage(language), style = MaterialTheme.typography.bodyMedium, color = colors.onSurfaceVariant)
            // The cached state is checked first, so a leftover downloadProgress is ignored once
            // bytes are stored.
            if (cached) {
                Button(onOpen) { Text(if (hasResume) BookText.RESUME_BOOK.inLanguage(language) else BookText.READ_BOOK.inLanguage(language)) }
            } else if (downloadProgress != null) {
                val (current, total) = downloadProgress
                // A total of zero or less means the size is unknown, so the counter is left out of
                // the label.
                Text(BookText.DOWNLOADING_BOOK.inLanguage(language) + if (total > 0) "  ·  $current / $total" else "", style = MaterialTheme.typography.labelMedium)
                // The fraction is clamped, so 3 of 12 draws 0.25 and a current value past the
                // total stays full; an unknown total uses the indeterminate bar.
                if (total > 0) LinearProgressIndicator({ (current.toFloat() / total).coerceIn(0f, 1f) }, Modifier.fillMaxWidth()) else LinearProgressIndicator(Modifier.fillMaxWidth())
            } else {
                // While busy the button stays visible but disabled, and a previous error turns its
                // label into a retry.
                Button(onDownload, enabled = !busy) {
                    Text(if (error) BookText.RETRY_BOOK.inLanguage(language) else BookText.DOWNLOAD_BOOK.inLanguage(language))
                }
            }
            // The error line is hidden while busy, so it disappears as soon as a retry starts, and
            // it can appear under any of the three controls.
            if (error && !busy) Text(BookText.DOWNLOAD_ERROR.inLanguage(language), style = MaterialTheme.typography.bodySmall, color = colors.error)
        }
    }
}

@Composable
fun BookChapterReader(
    title: String,
    version: String,
    chapters: List<BookChapterLabel>,
    selectedIndex: Int,
    language: String,
    onBack: () -> Unit,
    onSelect: (Int) -> Unit,
    listState: LazyListState,
    originalUrl: String,
    contentKey: String,
    blocks: List<Block>,
    locale: String = "zh",
    scale: Float = 1f,
    onScaleChange: (Float) -> Unit = {},
    chromeHidden: Boolean,
    onChromeVisibilityChange: (Boolean) -> Unit,
    focusesReading: Boolean,
    onToggleFocus: (() -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable (Modifier) -> Unit,
) {
    ReaderPaperTheme {
        // Arguments are passed positionally, so their order has to follow that function's
        // parameter list exactly.
        BookChapterReaderContent(title, chapters, selectedIndex, contentKey, locale, blocks, language, listState, onChromeVisibilityChange, modifier, content, chromeHidden, originalUrl, scale, onScaleChange, onToggleFocus, focusesReading, version, onSelect, onBack)
    }
}

/**
 * Uses the same edition rule as the download panel, so chapter screens and the panel name the
 * language the same way.
 */
internal fun chapterLanguage(readingLocale: String, language: String): String =
    if (readingLocale == "zh") BookText.CHINESE_ORIGINAL.inLanguage(language) else languageName(readingLocale)

@Composable
internal fun BookContents(
    chapters: List<BookChapterLabel>,
    selectedIndex: Int,
    language: String,
    modifier: Modifier,
    onSelectChapter: (Int) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The first visible row starts two before the selected chapter to show some context above it.
    // It is clamped into the list, so index 10 starts at 8, index 1 starts at 0, and an empty list
    // (lastIndex -1) starts at 0.
    val listState = rememberLazyListState((selectedIndex - 2).coerceAtLeast(0).coerceAtMost(chapters.lastIndex.coerceAtLeast(0)))
    // Kept with rememberSaveable, so a typed search survives configuration changes.
    var query by rememberSaveable { mutableStateOf("") }
    // A query matches a title fragment or the chapter's 1-based number.
    val filtered = chapters.withIndex().filter { (index, label) ->
        query.isBlank() || label.title.contains(query.trim(), ignoreCase = true) || (index + 1).toString() == query.trim()
    }
    LazyColumn(modifier = modifier, state = listState, contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        // The search field only appears in books with at least 12 chapters.
        if (chapters.size >= 12) {
            item("contents-query") {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().testTag("book-contents-query"),
                    singleLine = true,
                    label = { Text(BookText.FIND_CHAPTER.inLanguage(language)) },
                )
            }
        }
        // Shown only when the query excludes every chapter; the field stays above it so the query
        // can still be edited.
        if (filtered.isEmpty()) {
            item("contents-empty") { Text(BookText.NO_CHAPTERS_MATCH.inLanguage(language), Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium, color = colors.onSurfaceVariant) }
        }
        // Rows are keyed by chapter id, so ids must be unique within chapters, because LazyColumn
        // rejects duplicate keys.
        items(filtered, key = { it.value.id }) { (index, label) ->
            TextButton(
                modifier = Modifier.fillMaxWidth().testTag("book-contents-${label.id}"),
                onClick = { onSelectChapter(index) },
            ) {
                // The selected chapter is compared by original index, so it stays highlighted
                // while the list is filtered.
                Text(label.title, Modifier.weight(1f), color = if (index == selectedIndex) colors.primary else colors.onSurface, maxLines = 3, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.width(12.dp))
                Text("${index + 1}", color = colors.onSurfaceVariant, softWrap = false, maxLines = 1)
            }
        }
        item("count") {
            // Reports the full chapter total, not the number of rows left after filtering.
            Text(BookText.CHAPTER_COUNT.inLanguage(language, chapters.size), Modifier.padding(top = 10.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium, color = colors.onSurfaceVariant)
        }
    }
}

@Composable
internal fun BookChapterNavigation(
    index: Int,
    count: Int,
    language: String,
    onSelectChapter: (Int) -> Unit,
    modifier: Modifier,
) {
    // The position label sits between two buttons of equal weight, so it stays centred whatever
    // the lengths of the translated labels.
    Row(modifier.heightIn(min = 56.dp).padding(horizontal = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        TextButton(
            modifier = Modifier.weight(1f),
            enabled = index > 0,
            onClick = { onSelectChapter(index - 1) },
            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.width(16.dp))
            Spacer(Modifier.width(3.dp))
            Text(BookText.PREVIOUS.inLanguage(language), maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
        }
        // Shown 1-based, so index 4 of 10 reads as 5 of 10.
        Text(BookText.POSITION.inLanguage(language, index + 1, count), Modifier.padding(horizontal = 4.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, softWrap = false)
        TextButton(
            modifier = Modifier.weight(1f),
            enabled = index < count - 1,
            onClick = { onSelectChapter(index + 1) },
            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        ) {
            Text(BookText.NEXT.inLanguage(language), maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            Spacer(Modifier.width(3.dp))
            Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.width(16.dp))
        }
    }
}

@Composable
fun BookChapterBody(
    title: String,
    blocks: List<Block>,
    state: LazyListState,
    language: String,
    textScale: Float,
    modifier: Modifier = Modifier,
    readingLocale: String = "zh",
    media: @Composable (Block) -> Unit,
) {
    // The first block repeats the chapter title when it is a heading with the same text, ignoring whitespace.
    val repeatedTitle = remember(title, blocks) {
        // Both sides drop all whitespace before comparing, so a heading "Chapter 1  The Start"
        // matches the title "Chapter 1 The Start". A first block that is not a heading gives a
        // null, which never equals the title.
        blocks.firstOrNull()?.takeIf { it.type == "heading" }?.text?.filterNot(Char::isWhitespace) == title.filterNot(Char::isWhitespace)
    }
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.TopCenter,
    ) {
        // Wider windows get more side padding, while the column itself is capped at 640 dp for a
        // readable line length.
        val sidePadding = if (maxWidth >= 640.dp) 34.dp else 18.dp
        val readableModifier = Modifier.widthIn(max = 640.dp).fillMaxSize()
        LazyColumn(
            modifier = readableModifier,
            state = state,
            contentPadding = PaddingValues(start = sidePadding, top = 24.dp, end = sidePadding, bottom = 24.dp),
        ) {
            item("chapter-title") {
                Text(title, Modifier.testTag("book-chapter-title").semantics { heading() }.padding(bottom = 22.dp), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold, lineHeight = 34.sp, color = MaterialTheme.colorScheme.onSurface)
            }
            // Keys come from block positions. The skipped repeated title still takes up an empty
            // slot, so each block's lazy index stays its block index plus one for the title item.
            items(blocks.size, key = { "book-block-$it" }) { index ->
                if (repeatedTitle && index == 0) return@items
                val block = blocks[index]
                // Any type not listed, including unknown ones, is drawn as body text.
                when (block.type) {
                    "caption" -> Text(block.text, Modifier.padding(top = 4.dp, bottom = 22.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, lineHeight = 22.sp)
                    "heading" -> Text(block.text, Modifier.semantics { heading() }.padding(top = 14.dp, bottom = 8.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, lineHeight = 30.sp, color = MaterialTheme.colorScheme.onSurface)
                    "image", "figure" -> media(block)
                    else -> {
                        val style = MaterialTheme.typography.bodyLarge
                        // Only body text follows textScale, in both font size and line height;
                        // headings and captions keep fixed sizes. At a scale of 1.5, a 16 sp body
                        // style becomes 24 sp.
                        Text(block.text, Modifier.padding(bottom = 16.dp), style = style.copy(fontSize = style.fontSize * textScale, lineHeight = style.lineHeight * textScale), color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
            item("chapter-end") {
                // A fixed end marker after the last block, tagged so it can be found in tests.
                Text(BookText.CHAPTER_END.inLanguage(language), modifier = Modifier.testTag("book-chapter-end").padding(vertical = 32.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
