/*
 * Composes the reading screen in one of three forms: a chapter reader when a book is open,
 * otherwise an article reader for the selected entry, otherwise a placeholder. ReadingContent
 * holds the shared state holders and reads and writes them directly, so chapter choice, scale,
 * chrome and focus flags outlive any one screen. On the book path, a chapter is picked and its
 * blocks are loaded with produceState; they are indexed into a ReaderLayout, and the scroll
 * position is restored under a key chosen by download state. On the article path, the installed
 * book pack is resolved and the remote article is loaded unless the entry is book-backed. The
 * loaded article is then merged over the entry before the position is restored and the slot
 * classes are handed to ArticleReader.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope

/**
 * Callers build it with the current book, entry and state holders, then call it like a composable
 * with a modifier.
 */
internal class ReadingContent(
    private val openBook: BookManifest?,
    private val downloadedBook: BookManifest?,
    private val offlineCache: OfflineCache,
    private val portable: PortableOffline,
    private val preferences: SharedPreferences,
    private val openBookIdState: MutableState<String?>,
    private val selectedChapterState: MutableState<String?>,
    private val scaleState: MutableFloatState,
    private val readerChromeHiddenState: MutableState<Boolean>,
    private val focusesReadingState: MutableState<Boolean>,
    private val selected: Entry?,
    private val context: Context,
    private val toggleSaved: (Entry) -> Unit,
    private val closeArticle: () -> Unit,
    private val offlineState: State<OfflineState>,
    private val languageState: MutableState<String>,
    private val portableRevisionState: MutableIntState,
    private val savedIdsState: MutableState<Set<String>>,
    private val scope: CoroutineScope,
    private val selectedIdState: MutableState<String?>,
    private val session: ReadingSession,
    private val bookLoadingState: MutableState<Boolean>,
    private val bookRequestState: MutableIntState,
    private val bookErrorIdState: MutableState<String?>,
    private val startBook: (Entry) -> Unit,
) {
    /**
     * Composes the book reader and returns early when a book is open, so the article path below
     * runs only without one.
     */
    @Composable
    operator fun invoke(modifier: Modifier, focusEnabled: Boolean) {
        val book = openBook
        if (book != null) {
            // Keyed on the book, so the chapter labels are rebuilt only when another book opens,
            // not on every recomposition.
            val chapters = remember(book) { book.chapters.map { BookChapterLabel(it.id, it.title) } }
            // indexOfFirst gives -1 when the selected chapter id is null or absent from this book,
            // and coerceAtLeast turns that into the first chapter; the book must therefore have at
            // least one chapter, or the indexing below throws.
            val chapterIndex = book.chapters.indexOfFirst { it.id == selectedChapterState.value }.coerceAtLeast(0)
            val chapter = book.chapters[chapterIndex]
            // The online key carries the book locale, while the local key does not, so the same
            // chapter is stored under two different key shapes.
            val onlineBookPositionKey = "book-online-position:${book.locale}:${book.id}:${chapter.id}"
            val localBookPositionKey = "book-position:${book.id}:${chapter.id}"
            // A downloaded book reads and saves its position under the local key, and any other
            // book under the online key.
            val bookPositionKey = if (downloadedBook == null) onlineBookPositionKey else localBookPositionKey
            // Only "zh" books get a fallback, and it is always the other key shape; for example, a
            // zh book that is not downloaded restores from the local key if the online one is
            // missing, so a position survives a download or removal.
            val fallbackBookPositionKey = when {
                book.locale != "zh" -> null
                downloadedBook != null -> onlineBookPositionKey
                else -> localBookPositionKey
            }
            // Reset to 0 whenever the chapter id changes; bumping it restarts the chapter load
            // below.
            val chapterReloadNonce = remember(chapter.id) { mutableIntStateOf(0) }
            // key gives each book and chapter pair a fresh produceState, so a new chapter starts
            // at null instead of showing the previous chapter's result.
            val bookBlocksResult = key(book, chapter) {
                produceState<Result<List<Block>>?>(
                    null,
                    downloadedBook,
                    chapterReloadNonce.intValue,
                ) {
                    // A downloaded book is read only from the offline cache and never reaches the
                    // network, even when loading fails; otherwise the pack, then the network.
                    produceChapterResult(downloadedBook, offlineCache, book, chapter, portable)
                }
            }
            // Null both while the chapter is loading and after it fails.
            val blocks = bookBlocksResult.value?.getOrNull()
            // An empty block list gives no layout, the same as no blocks at all.
            val bookLayout = remember(blocks) { blocks?.takeIf { it.isNotEmpty() }?.let { ReaderLayout(it) } }
            // Without a layout, the list state is unsaved; with one, keying on the position key
            // and layout revision re-runs the restore when either changes.
            val bookListState = if (bookLayout == null) rememberLazyListState() else key(
                bookPositionKey,
                bookLayout.revision,
            ) {
                rememberReadingPosition(
                    preferences,
                    bookPositionKey,
                    fallbackBookPositionKey,
                    bookLayout,
                )
            }
            BookChapterReader(
                title = book.title,
                version = book.version,
                chapters = chapters,
                selectedIndex = chapterIndex,
                language = languageState.value,
                onBack = { openBookIdState.value = null },
                onSelect = { index ->
                    selectedChapterState.value = book.chapters[index].id
                    preferences.edit().putString("book-chapter:${book.id}", selectedChapterState.value).apply()
                },
                listState = bookListState,
                originalUrl = chapter.url,
                contentKey = "${book.id}:${book.locale}:${chapter.id}",
                blocks = blocks.orEmpty(),
                locale = chapter.readingLocale,
                scale = scaleState.floatValue,
                onScaleChange = {
                    scaleState.floatValue = it
                    preferences.edit().putFloat("scale", it).apply()
                },
                chromeHidden = readerChromeHiddenState.value,
                onChromeVisibilityChange = { readerChromeHiddenState.value = it },
                focusesReading = focusesReadingState.value,
                onToggleFocus = if (!focusEnabled) {
                    // With focus disabled, the reader gets no toggle handler at all.
                    null
                } else {
                    {
                        // Switching focus also clears the hidden-chrome flag, so the chrome is
                        // visible again after every toggle.
                        focusesReadingState.value = !focusesReadingState.value
                        readerChromeHiddenState.value = false
                    }
                },
                modifier = modifier,
                // The slot classes are called directly: composable function types are not
                // implemented by their invoke.
                content = { bodyModifier -> ReadingBodyContent(
                    blocks,
                    chapter,
                    bookListState,
                    bookBlocksResult,
                    chapterReloadNonce,
                    languageState,
                    scaleState,
                    portable,
                    book,
                    offlineCache,
                    portableRevisionState,
                    offlineState,
                    downloadedBook,
                )(bodyModifier) },
            )
            // Stops here so that the article reader is never composed alongside a book.
            return
        }
        // With no selected entry, only the placeholder is shown.
        val item = selected ?: run {
            ReaderPlaceholder(languageState.value, modifier)
            return
        }
        // Position keys come from the item before it is merged with the loaded article.
        val positionKey = articlePositionKey(item)
        // Older position key shape, passed as the fallback when the layout-backed position is
        // restored.
        val legacyPositionKey = "position:${item.locale}:${item.id}"

        // When this is non-null, the entry is treated as book-backed: no remote article is loaded
        // and retry is not offered.
        val offlineBookId = item.offlineBookId()
        // Re-resolve the installed book pack whenever the installed packs change.
        val portableBooksKey = offlineState.value.portableBooks
        // Includes the pack revision and installed pack list, so installing or removing a pack
        // restarts the lookup.
        val reloadKey = arrayOf(
            offlineBookId,
            item.locale,
            item.readingLocale,
            portableRevisionState.intValue,
            portableBooksKey
        )
        // The key array is spread into produceState's vararg keys; the value stays null until the
        // lookup finishes.
        val selectedPack = produceState<InstalledPack?>(null, *reloadKey) {
            value = findBookPack(offlineBookId, item, portable)
        }
        // Reading the pack's book is wrapped so that a failure leaves this null instead of
        // throwing during composition.
        val cachedBookPack = remember(selectedPack.value) {
            runCatching { selectedPack.value?.book() }.getOrNull()
        }

        // --- Remote article loading (with retry) ---
        var articleRetryNonce by remember { mutableIntStateOf(0) }
        // Restarts when the entry or pack revision changes, or when the retry nonce is bumped by
        // onRetryArticle.
        val articleResult = produceState<LoadedArticle?>(
            null,
            item,
            portableRevisionState.intValue,
            articleRetryNonce,
        ) {
            // Book-backed entries skip the remote load entirely.
            if (offlineBookId != null) {
                value = null
            } else {
                // A failed load yields null, the same as not yet loaded, so failedRemote is true
                // in both cases until an article arrives. The load itself writes the verified
                // copy to the offline cache.
                runCatching { produceRemoteArticle(offlineBookId, context, item, portable) }.onFailure { value = null }
            }
        }
        val loaded = articleResult.value
        // Only entries that are not book-backed can count as a failed remote load.
        val failedRemote = offlineBookId == null && loaded == null
        // Loaded fields override the entry's own; when failedRemote is true the blocks are
        // emptied, so the entry's own blocks are not shown as the article.
        val fullItem = item.copy(
            blocks = if (failedRemote) {
                emptyList()
            } else {
                loaded?.blocks ?: item.blocks
            },
            version = loaded?.version ?: item.version,
            originalUrl = loaded?.originalUrl ?: item.originalUrl,
            attachments = loaded?.attachments ?: item.attachments,
        )

        // Layout index of the merged blocks; null when there are none.
        val articleLayout: ReaderLayout? = remember(fullItem.blocks) {
            // Same rule as for chapters: empty blocks give no layout.
            fullItem.blocks.takeIf { it.isNotEmpty() }?.let { ReaderLayout(it) }
        }
        // Three cases: blocks give a restored and saved position, a book-backed item with no
        // blocks still restores by positionKey, and anything else gets an unsaved state.
        val listState = run {
            if (articleLayout != null) {
                // Keying on the layout revision rebuilds the restored state when the layout is
                // re-indexed.
                key(articleLayout.revision) {
                    rememberReadingPosition(preferences, positionKey, legacyPositionKey, articleLayout, item.blocks)
                }
            } else if (offlineBookId != null) {
                rememberReadingPosition(preferences, positionKey)
            } else {
                rememberLazyListState()
            }
        }

        // Recomputed only when the merged item changes.
        val offlineResources = remember(fullItem) { fullItem.offlineResources() }
        // Membership is checked by the entry id, the same id that toggleSaved receives.
        val saved = savedIdsState.value.contains(item.id)
        // The article reader gets the merged item but the unmerged entry for saving, attachments
        // and the test tag.
        ArticleReader(
            item = fullItem,
            saved = saved,
            onToggleSaved = { toggleSaved(item) },
            onBack = closeArticle,
            modifier = modifier.testTag("article-reader-${item.id}"),
            language = languageState.value,
            scale = scaleState.floatValue,
            onScaleChange = {
                scaleState.floatValue = it
                preferences.edit().putFloat("scale", it).apply()
            },
            listState = listState,
            chromeHidden = readerChromeHiddenState.value,
            onChromeVisibilityChange = { readerChromeHiddenState.value = it },
            focusesReading = focusesReadingState.value,
            onToggleFocus = if (!focusEnabled) {
                null
            } else {
                {
                    focusesReadingState.value = !focusesReadingState.value
                    readerChromeHiddenState.value = false
                }
            },
            content = PortableAttachmentContent(
                portable,
                item,
                offlineCache,
                portableRevisionState,
                languageState,
                offlineState,
            ),
            offlineControls = { BookDownloadContent(
                offlineBookId,
                item,
                offlineResources,
                offlineCache,
                preferences,
                cachedBookPack,
                languageState,
                scope,
                portable,
                selectedIdState,
                selectedChapterState,
                session,
                openBookIdState,
                offlineState,
                articleResult,
                bookLoadingState,
                bookRequestState,
                bookErrorIdState,
                selectedPack,
                startBook,
            )() },
            overlay = CachedAttachmentBlockContent(offlineCache, offlineState, languageState),
            failedRemote = failedRemote,
            onRetryArticle = if (offlineBookId != null) null else ({ articleRetryNonce += 1 }),
            openResource = remember(context, offlineCache, offlineState, languageState) {
                { url: String -> openCachedReaderResource(context, url, offlineCache, offlineState.value, languageState.value) }
            },
        )
    }

    /**
     * Helpers kept outside the instance so that pack lookup needs only its arguments.
     */
    internal companion object {
        /** Finds the installed pack of the book in the item's locale or reading locale. */
        fun findBookPack(bookId: String?, item: Entry, portable: PortableOffline): InstalledPack? {
            // An entry with no book id has no pack.
            bookId ?: return null
            // The entry locale is tried before the reading locale, and distinct avoids a second
            // lookup when both are equal; for example, "en" and "en" query "book-<id>" once.
            return listOf(item.locale, item.readingLocale).distinct().firstNotNullOfOrNull {
                portable.pack("book-$bookId", it)
            }
        }
    }
}
