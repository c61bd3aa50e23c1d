/*
 * Renders one entry as a scrolling article. ArticleReader owns the top bar, the switch between the
 * heading outline and the body, the floating tools shown while chrome is hidden, and the
 * typography dialog. ArticleBlocks lays out a leading heading item, one list item per block and
 * optional attachments, while ArticleBlock picks a rendering per block type. Links in text become
 * clickable spans through annotatedReaderText and end in the shared follow callback. The anchor
 * map, the outline and the section link all rely on the same rule: list item 0 is the heading, so
 * block i is item i + 1.
 */
package com.brabenor.reading

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The article reader: heading, body blocks, contents, typography and the link menu. */
@Composable
internal fun ArticleReader(
    item: Entry,
    saved: Boolean,
    onToggleSaved: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier,
    language: String,
    scale: Float,
    onScaleChange: (Float) -> Unit,
    listState: LazyListState,
    chromeHidden: Boolean,
    onChromeVisibilityChange: (Boolean) -> Unit,
    focusesReading: Boolean,
    onToggleFocus: (() -> Unit)?,
    content: @Composable (Block) -> Unit,
    offlineControls: @Composable () -> Unit,
    overlay: @Composable (Block) -> Unit,
    failedRemote: Boolean,
    onRetryArticle: (() -> Unit)?,
    openResource: (String) -> Boolean,
) {
    // Both flags are keyed on the article id, so opening another article starts with the outline
    // and the settings dialog closed.
    var showOutline by rememberSaveable(item.id) { mutableStateOf(false) }
    var showSettings by rememberSaveable(item.id) { mutableStateOf(false) }
    // Enabled only while the outline is open, so back first closes the outline and otherwise
    // reaches the other handlers.
    BackHandler(showOutline) { showOutline = false }
    val context = LocalContext.current
    val opener = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // List item 0 is the heading, so block i is item i + 1 (ReaderLayout's leading item).
    val anchors = remember(item.blocks) {
        // Each block contributes its anchor, its published anchor and its inline anchors, with
        // blanks dropped. putIfAbsent keeps the first block on duplicates: if "a" appears on
        // blocks 0 and 3, it maps to item 1.
        buildMap {
            item.blocks.forEachIndexed { index, block ->
                (listOf(block.anchor, block.publishedAnchor.orEmpty()) + block.inlineAnchors)
                    .filter(String::isNotBlank).forEach { putIfAbsent(it, index + 1) }
            }
        }
    }
    // Rebuilt whenever any of its inputs changes. The result is the follow callback handed to
    // every block and text link in ArticleBlocks.
    val follow = remember(anchors, item, scope, openResource, context, opener, listState) {
        FollowLinkAction(anchors, item, scope, openResource, context, opener, listState)
    }
    // Keeps each heading's original block index so the outline can scroll to index + 1.
    val headings = remember(item.blocks) { item.blocks.withIndex().filter { it.value.type == "heading" } }
    val shareUrl = readerShareUrl(item)
    // Recomputed from the first visible item. It is null when it equals the whole-article link,
    // and derivedStateOf limits recomposition to changes in that value.
    val sectionUrl by remember(item, listState) {
        derivedStateOf { readerShareUrl(item, listState.firstVisibleItemIndex).takeIf { it != shareUrl } }
    }
    val narration = rememberPadNarration(item, language)
    ReaderPaperTheme {
        val colors = MaterialTheme.colorScheme
        Box(modifier.fillMaxSize().background(colors.surface)) {
            Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The bar also stays visible while the outline is open, because its leading button
                // is the way to close the outline.
                if (!chromeHidden || showOutline) {
                    Row(
                        Modifier.widthIn(max = 800.dp).fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // In outline mode the leading button closes the outline; otherwise it
                        // leaves the article through onBack.
                        IconButton(onClick = if (showOutline) ({ showOutline = false }) else onBack) {
                            if (showOutline) ArticleReaderOutlineIcon(true, language)() else ArticleReaderBackIcon(language)()
                        }
                        Text(
                            if (showOutline) UiText.CONTENTS.inLanguage(language) else item.title,
                            Modifier.weight(1f).padding(horizontal = 4.dp),
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        if (!showOutline) {
                            // The focus button appears only when the caller passes a toggle
                            // callback.
                            onToggleFocus?.let { TabletFocusButton(focusesReading, language, it) }
                            IconButton(onClick = onToggleSaved, modifier = Modifier.testTag("article-bookmark")) {
                                Icon(
                                    if (saved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                                    (if (saved) UiText.REMOVE_BOOKMARK else UiText.BOOKMARK).inLanguage(language),
                                )
                            }
                            ReaderTypographyButton(language) { showSettings = true }
                            // The menu gets both the article link and the current section link,
                            // plus the narration control.
                            ReaderLinkMenu(
                                item.title, shareUrl, language, UiText.COPY_ARTICLE_LINK,
                                readerPoster = true, control = narration, canCopy = true,
                                onShare = { shareReaderLink(context, item.title, shareUrl, language) },
                                sectionUrl = sectionUrl,
                            )
                        }
                    }
                    HorizontalDivider(color = colors.outlineVariant)
                }
                if (showOutline) {
                    // The outline replaces the body in the same weighted slot, so the body list is
                    // not composed while the outline is shown.
                    LazyColumn(Modifier.weight(1f).widthIn(max = 780.dp).fillMaxWidth().testTag("article-outline")) {
                        item("jump") { Text(UiText.JUMP_TO_SECTION.inLanguage(language), Modifier.padding(16.dp), color = colors.onSurfaceVariant) }
                        // Keyed by block index. A tap closes the outline first, then jumps to
                        // index + 1 because of the leading heading item. The indent is 12dp per
                        // level beyond 2, clamped to 0..3 steps: level 2 gives 0dp, level 4 gives
                        // 24dp, and level 7 gives 36dp.
                        items(headings, key = { it.index }) { (index, block) ->
                            TextButton(
                                onClick = {
                                    showOutline = false
                                    scope.launch { listState.scrollToItem(index + 1) }
                                },
                                modifier = Modifier.fillMaxWidth().padding(start = (12 * (block.level - 2).coerceIn(0, 3)).dp),
                            ) { BlockTextLabel(block).Label() }
                        }
                    }
                } else {
                    // The failed-remote flag drives the heading's loading note. The outline button
                    // is null when the article has no headings.
                    ArticleBlocks(
                        item, language, scale, listState, follow, content, overlay, offlineControls,
                        loading = failedRemote, onRetry = onRetryArticle,
                        onOutline = if (headings.isEmpty()) null else ({ showOutline = true }),
                        modifier = Modifier.weight(1f).fillMaxWidth().readerDetailScrollChrome(listState, onChromeVisibilityChange),
                    )
                }
            }
            // With the chrome hidden, a reveal tool and a back-to-top tool float over the body.
            // They are absent while the outline is shown.
            if (chromeHidden && !showOutline) {
                // The reveal tool calls the visibility callback with false.
                ReaderRevealTools({ onChromeVisibilityChange(false) }, language, Modifier.align(Alignment.BottomStart).padding(8.dp))
                ReaderBackToTop(listState, language, onChromeVisibilityChange, Modifier.align(Alignment.BottomEnd).padding(8.dp))
            }
            if (showSettings) {
                // The dialog closes by clearing showSettings through its dismiss callback.
                ReaderTypographyDialog(language, item.readingLocale, scale, onScaleChange) { showSettings = false }
            }
            // Composed on every pass, whether or not narration is running.
            PadNarrationFeedback(narration)
        }
    }
}

@Composable
private fun ArticleBlocks(
    item: Entry,
    language: String,
    scale: Float,
    listState: LazyListState,
    follow: (String) -> Unit,
    content: @Composable (Block) -> Unit,
    overlay: @Composable (Block) -> Unit,
    offlineControls: @Composable () -> Unit,
    loading: Boolean,
    onRetry: (() -> Unit)?,
    onOutline: (() -> Unit)?,
    modifier: Modifier,
) {
    val colors = MaterialTheme.colorScheme
    // The typeface and text locales both follow the article's reading locale, not the app's
    // language.
    val family = readerTypeface(item.readingLocale)
    val readingStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = family, localeList = readerTextLocales(item.readingLocale))
    // The list uses the caller's listState, which outline jumps, anchor scrolls and the section
    // link all read or move.
    LazyColumn(modifier.testTag("article-body"), state = listState, horizontalAlignment = Alignment.CenterHorizontally) {
        // This must stay the first item, because every block index elsewhere is shifted by one to
        // skip it.
        item("heading") {
            Column(Modifier.widthIn(max = 680.dp).fillMaxWidth().padding(horizontal = 18.dp, vertical = 20.dp)) {
                ArticleItemContent(item, language, offlineControls, loading, onRetry, onOutline).run { Content() }
            }
        }
        // Every block gets an item, even those that draw nothing, so item positions stay aligned
        // with the anchor map. Keys are built from the position.
        items(item.blocks.size, key = { "article-block-$it" }) { index ->
            val block = item.blocks[index]
            Box(Modifier.widthIn(max = 680.dp).fillMaxWidth().padding(horizontal = 18.dp)) {
                ArticleBlock(block, colors.primary, scale, readingStyle, follow, content, overlay)
            }
        }
        // Attachments come after every block, so they never shift block indices.
        if (item.attachments.isNotEmpty()) {
            item("attachments") { ReaderPublishedAttachments(item.attachments, language) }
        }
    }
}

@Composable
private fun ArticleBlock(
    block: Block,
    linkColor: Color,
    scale: Float,
    readingStyle: androidx.compose.ui.text.TextStyle,
    follow: (String) -> Unit,
    content: @Composable (Block) -> Unit,
    overlay: @Composable (Block) -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Remembered per block, link colour and follow callback, so the spans are rebuilt only when
    // one of these changes.
    val text = remember(block, linkColor, follow) { annotatedReaderText(block.text, block.spans, linkColor, follow) }
    // Indents 16dp per depth level, so a depth of 2 gives 32dp.
    val indent = (16 * block.depth).dp
    // "merged" and "anchor" blocks draw nothing, but they still occupy their list item.
    when (block.type) {
        "merged", "anchor" -> Unit
        "heading" -> Text(
            text, Modifier.semantics { heading() }.padding(top = 18.dp, bottom = 8.dp),
            style = if (block.level <= 2) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
            fontFamily = readingStyle.fontFamily, fontWeight = FontWeight.SemiBold,
        )
        "bullet" -> Row(Modifier.padding(start = indent, bottom = 8.dp)) {
            // The marker and the item text share the scaled size. At scale 1.2 this is 17 × 1.2 =
            // 20.4sp.
            Text(block.marker + " ", style = readingStyle, fontSize = (17f * scale).sp)
            Text(text, style = readingStyle, fontSize = (17f * scale).sp, lineHeight = (27f * scale).sp)
        }
        "quote" -> Surface(Modifier.fillMaxWidth().padding(vertical = 8.dp), RoundedCornerShape(10.dp), colors.secondaryContainer) {
            ReaderTextBlockText(colors, text, (16f * scale).sp, (26f * scale).sp, readingStyle)()
        }
        "code" -> Surface(Modifier.fillMaxWidth().padding(vertical = 8.dp), RoundedCornerShape(10.dp), colors.surfaceVariant) {
            // Code blocks ignore spans and show the raw text.
            ReaderTextBlockContent(colors, scale, AnnotatedString(block.text))()
        }
        "table" -> {
            // Uses the block's own rows when present, and otherwise parses rows from its text.
            val rows = block.rows.ifEmpty { tabularRows(block.text) }
            // Every column is 160dp, and the count comes from the widest row, so three columns
            // give 480dp. No rows gives zero columns.
            val widths = List(rows.maxOfOrNull { it.size } ?: 0) { 160.dp }
            ReaderTableContent(
                rememberScrollState(), 160.dp * widths.size, rows, colors, block, widths.dropLast(1), widths, follow, scale, readingStyle,
            )()
        }
        "caption" -> Text(text, Modifier.padding(bottom = 16.dp), style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
        "rule" -> HorizontalDivider(Modifier.padding(vertical = 16.dp), color = colors.outlineVariant)
        "image" -> content(block)
        "inline-svg" -> overlay(block)
        "link" -> if (OfflineResource.from(block.url) != null) overlay(block) else {
            TextButton(onClick = { follow(block.url) }) { BlockTextLabel(block).Label() }
        }
        else -> Text(
            text, Modifier.padding(start = indent, bottom = 16.dp), style = readingStyle,
            fontSize = (17f * scale).sp, lineHeight = (28f * scale).sp,
        )
    }
}

/** Title, date and category, the offline controls, and the loading / overview note. */
@Composable
internal fun ArticleHeading(
    article: Entry,
    language: String,
    offlineControls: @Composable () -> Unit,
    loading: Boolean,
    onRetry: (() -> Unit)?,
) {
    val colors = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            article.title, Modifier.semantics { heading() }.testTag("article-title"),
            style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold,
        )
        // Joins only the non-blank category and date. When both are blank, no metadata line is
        // shown.
        val meta = listOf(article.category, article.date).filter(String::isNotBlank).joinToString("  ·  ")
        if (meta.isNotEmpty()) Text(meta, color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        offlineControls()
        // Without a body only the summary is here: the note, Retry and the full text follow it.
        if (loading || article.blocks.isEmpty()) {
            // The summary appears only when not loading.
            if (!loading && article.summary.isNotBlank()) Text(article.summary, style = MaterialTheme.typography.bodyLarge)
            ArticleHeadingContent(loading, language, colors, onRetry, LocalUriHandler.current, article)()
        }
    }
}

/**
 * Text with its spans: strong, emphasis, inline code, strike, sub and sup styles, and links that
 * call onLink.
 */
internal fun annotatedReaderText(
    text: String,
    spans: List<ReaderSpan>,
    linkColor: Color,
    onLink: (String) -> Unit,
): AnnotatedString {
    // With no spans the plain text is returned. Otherwise the result is built from the span texts
    // alone, and text itself is not appended.
    if (spans.isEmpty()) return AnnotatedString(text)
    return buildAnnotatedString {
        spans.forEach { span ->
            val style = SpanStyle(
                fontWeight = if ("strong" in span.styles) FontWeight.SemiBold else null,
                fontStyle = if ("emphasis" in span.styles) FontStyle.Italic else null,
                fontFamily = if ("inlineCode" in span.styles) FontFamily.Monospace else null,
                textDecoration = if ("strike" in span.styles) TextDecoration.LineThrough else null,
                baselineShift = when {
                    "sup" in span.styles -> BaselineShift.Superscript
                    "sub" in span.styles -> BaselineShift.Subscript
                    else -> null
                },
            )
            val link = span.link
            if (link == null) {
                withStyle(style) { append(span.text) }
            } else {
                // Links are drawn underlined in linkColor. The clickable annotation carries the
                // link as its tag and calls onLink with it.
                val linkStyle = TextLinkStyles(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline))
                withLink(LinkAnnotation.Clickable(link, linkStyle) { onLink(link) }) {
                    withStyle(style) { append(span.text) }
                }
            }
        }
    }
}

/**
 * A link followed in the article body: an anchor of this article scrolls to its block, a file the
 * offline cache holds opens in its viewer, and anything else goes to the app's link handler, which
 * opens catalog entries in the reader and web pages in the in-app browser.
 */
internal fun articleBodyFollow(
    anchors: Map<String, Int>,
    article: Entry,
    scope: CoroutineScope,
    onOpenAttachment: (String) -> Boolean,
    context: Context,
    opener: UriHandler,
    state: LazyListState,
    link: String,
) {
    // The page is everything before '#'. An empty page means a bare fragment such as "#intro",
    // which counts as this article.
    val page = link.substringBefore('#')
    val ownPage = page.isEmpty() || page == article.url.substringBefore('#') ||
        page == article.originalUrl?.substringBefore('#')
    // The fragment is looked up only for this article's own page. A link such as "other#intro"
    // gets a null index even if "intro" is a local anchor.
    val index = if (ownPage && '#' in link) anchors[link.substringAfter('#')] else null
    when {
        // Map values already include the heading offset, so the scroll goes straight to the
        // block's item.
        index != null -> scope.launch { state.animateScrollToItem(index) }
        // Checked after the anchor lookup: when the handler returns true it has taken the link,
        // and only otherwise does the URI handler open it.
        onOpenAttachment(link) -> Unit
        else -> opener.openUri(link)
    }
}
