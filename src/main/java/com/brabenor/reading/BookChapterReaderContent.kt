/*
 * Lays out a chapter reading screen. It has a top bar, then either the chapter body or the book's
 * contents list, chapter navigation at the bottom, and floating tools while the chrome is hidden.
 * Two saveable flags, showCatalog and showReadingSettings, choose what is drawn, and an open
 * contents list overrides hidden chrome. The body box carries a scroll modifier built from the
 * list state and onChromeChange, and the caller passes the result back as chromeHidden. One
 * narration control from rememberPadNarration is shared by the link menu, the floating narration
 * button and the feedback overlay.
 */
package com.brabenor.reading

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun BookChapterReaderContent(
    bookTitle: String,
    chapters: List<BookChapterLabel>,
    selectedIndex: Int,
    chapterIdentity: String,
    readingLocale: String,
    chapterBlocks: List<Block>,
    language: String,
    state: LazyListState,
    onChromeChange: (Boolean) -> Unit,
    modifier: Modifier,
    body: @Composable (Modifier) -> Unit,
    chromeHidden: Boolean,
    chapterUrl: String,
    textScale: Float,
    onTextScaleChange: (Float) -> Unit,
    onToggleFocus: (() -> Unit)?,
    focusedReading: Boolean,
    version: String,
    onSelectChapter: (Int) -> Unit,
    onBack: () -> Unit
) {
    // Keying on bookTitle resets both flags to closed when a different book is shown, while they
    // still survive recreation for the same book.
    var showCatalog by rememberSaveable(bookTitle) { mutableStateOf(false) }
    var showReadingSettings by rememberSaveable(bookTitle) { mutableStateOf(false) }
    // The handler is enabled only while the contents list is open, so system back first closes the
    // list; otherwise back goes to any other handler.
    BackHandler(showCatalog) { showCatalog = false }
    val colors = MaterialTheme.colorScheme
    // An index outside the list falls back to the book title, for example index 5 with three
    // chapters or with none; this title feeds the link menu.
    val currentChapterTitle = chapters.getOrNull(selectedIndex)?.title ?: bookTitle
    val padNarration = rememberPadNarration(chapterIdentity, "", readingLocale, chapterBlocks, language)
    val scrollChrome = Modifier.readerDetailScrollChrome(state, onChromeChange)
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.surface),
        contentAlignment = Alignment.TopStart
    ) {
        // A 56dp strip is kept free at the bottom of the column, where the floating tools and
        // back-to-top control are aligned.
        Column(
            Modifier.fillMaxSize().padding(bottom = 56.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Opening the contents while the chrome is hidden still shows the bar, so the list
            // always has its close button and heading.
            if (!chromeHidden || showCatalog) {
                Row(
                    Modifier.widthIn(max = 800.dp).fillMaxWidth().heightIn(min = 64.dp).padding(horizontal = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While the list is open this button only closes it; onBack runs only from the
                    // reading view.
                    IconButton(onClick = if (showCatalog) ({ showCatalog = false }) else onBack) {
                        ChapterBackIcon(language, showCatalog)
                    }
                    Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
                        Text(if (showCatalog) BookText.BOOK_CONTENTS.inLanguage(language) else bookTitle, style = MaterialTheme.typography.titleSmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        // Blank parts are dropped before joining, so an empty version leaves just
                        // the language with no stray separator; two parts are joined by a middle
                        // dot with two spaces each side.
                        val subtitle = listOf(version, chapterLanguage(readingLocale, language)).filter { it.isNotBlank() }.joinToString("  \u00b7  ")
                        Text(subtitle, color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                    // Focus, contents, typography and link tools belong to the reading view and
                    // are left out while the list is shown.
                    if (!showCatalog) {
                        onToggleFocus?.let { toggle ->
                            TabletFocusButton(focusedReading, language, toggle)
                        }
                        FilledTonalIconButton(onClick = { showCatalog = true }) {
                            ContentsButtonIcon(language)
                        }
                        ReaderTypographyButton(language) { showReadingSettings = true }
                        ReaderLinkMenu(currentChapterTitle, chapterUrl, language, UiText.COPY_CHAPTER_LINK, control = padNarration, canCopy = true)
                    }
                }
                HorizontalDivider(color = colors.outlineVariant)
            }
            if (showCatalog) {
                // Picking an entry reports the index first and then closes the list, returning to
                // the body for the new chapter.
                BookContents(chapters, selectedIndex, language = language, modifier = Modifier.weight(1f).widthIn(max = 780.dp).fillMaxWidth()) { index ->
                    onSelectChapter(index)
                    showCatalog = false
                }
            } else {
                // Only the body carries the scroll chrome modifier, so scrolling the contents list
                // does not hide or reveal the bars.
                Box(Modifier.weight(1f).fillMaxWidth().then(scrollChrome), contentAlignment = Alignment.TopCenter) {
                    body(Modifier.fillMaxSize())
                }
                // Previous and next navigation needs visible chrome and at least one chapter.
                if (!chromeHidden && chapters.isNotEmpty()) {
                    HorizontalDivider(color = colors.outlineVariant)
                    BookChapterNavigation(selectedIndex, chapters.size, language, onSelectChapter, Modifier.widthIn(max = 800.dp).fillMaxWidth())
                }
            }
        }
        // The floating tools replace the hidden bars; revealing calls onChromeChange with false to
        // bring the chrome back.
        if (chromeHidden && !showCatalog) {
            Row(
                Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ReaderRevealTools({ onChromeChange(false) }, language)
                // The narration button appears only while narration is active.
                if (padNarration.active) {
                    TabletNarrationButton(padNarration)
                }
            }
            ReaderBackToTop(state, language, onChromeChange, Modifier.align(Alignment.BottomEnd).padding(8.dp))
        }
        // The dialog is drawn last in the box, over the reader, and closing it only clears the
        // flag.
        if (showReadingSettings) {
            ReaderTypographyDialog(language, readingLocale, textScale, onTextScaleChange) { showReadingSettings = false }
        }
        // Narration feedback is composed in every state, outside the chrome and catalog
        // conditions.
        PadNarrationFeedback(padNarration)
    }
}

// The back arrow closes the contents list while it is open, and says so.
@Composable
private fun ChapterBackIcon(language: String, closesContents: Boolean) =
    Icon(Icons.AutoMirrored.Filled.ArrowBack, (if (closesContents) UiText.CLOSE_CONTENTS else UiText.BACK).inLanguage(language))

/**
 * Icon for the contents button, labelled with the localized contents heading.
 */
@Composable
private fun ContentsButtonIcon(language: String) =
    Icon(Icons.AutoMirrored.Filled.List, BookText.BOOK_CONTENTS.inLanguage(language))
