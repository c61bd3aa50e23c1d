package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/** Offline download section of the reading pane, for a plain entry or for a book. */
internal class BookDownloadContent(
    private val bookId: String?,
    private val selected: Entry,
    private val resources: List<OfflineResource>,
    private val offlineCache: OfflineCache,
    private val preferences: SharedPreferences,
    private val portableBook: BookManifest?,
    private val language: MutableState<String>,
    private val scope: CoroutineScope,
    private val portable: PortableOffline,
    private val selectedId: MutableState<String?>,
    private val selectedChapter: MutableState<String?>,
    private val session: ReadingSession,
    private val openBookId: MutableState<String?>,
    private val offline: State<OfflineState>,
    private val remote: State<LoadedArticle?>,
    private val bookLoading: MutableState<Boolean>,
    private val bookRequest: MutableIntState,
    private val bookErrorId: MutableState<String?>,
    private val selectedPack: State<InstalledPack?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A local copy lets the null check smart-cast, and the lambdas below capture one fixed
        // id.
        val currentBookId = bookId
        // Without a book id the entry is treated as a plain article, and only the entry
        // download is shown.
        if (currentBookId == null) {
            // The source is null when no article has loaded or it has none.
            OfflineDownload(selected, resources, offlineCache, offline.value, language.value, remote.value?.source)
            return
        }
        val book = offline.value.books[currentBookId]
        // A portable manifest wins over the cached one. When both are missing the chapter
        // count passed below is null.
        val manifest = portableBook ?: book?.manifest
        // The offline state tracks one job at a time. Progress and failures count for this
        // book only when that job is tagged book:<id>, for example "book:42" for id 42.
        val busyForBook = offline.value.resultId == "book:$currentBookId"
        // Only whether a chapter was saved under book-chapter:<id> is used, not which
        // chapter.
        val chapterId = preferences.getString("book-chapter:$currentBookId", null)
        // The start action is rebuilt only when one of these values changes. bookRequest,
        // bookLoading and bookErrorId are captured without being compared.
        val onStart = remember(language, scope, portable, offlineCache, selectedId, preferences, selectedChapter, session, openBookId, selected) {
            {
                ReadingAppSection.invokeStartBook(
                    scope,
                    bookRequest,
                    language,
                    bookLoading,
                    bookErrorId,
                    offlineCache,
                    preferences,
                    session,
                    portable,
                    selectedId,
                    selectedChapter,
                    openBookId,
                    selected
                )
            }
        }
        // The start button appears only when the book is neither cached nor portable.
        if (book == null && portableBook == null) {
            // The button stays disabled while a book load runs, so a second tap cannot
            // start another load.
            OutlinedButton(onStart, enabled = !bookLoading.value) { ReadBookLabel(language)() }
            // The indicator shows under the button for as long as the load runs.
            if (bookLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // The error shows only for the entry whose id was recorded, so switching entries
        // hides it.
        if (bookErrorId.value == selected.id) {
            Text(BookText.CHAPTER_ERROR.inLanguage(language.value))
        }
        // The download action depends only on the cache and the id, and is rebuilt when
        // either changes.
        val onDownload = remember(offlineCache, currentBookId) { { offlineCache.downloadBook(currentBookId) } }
        val state = offline.value
        // Busy or saving a choice disables actions for any book, while failed files count
        // only for this book's job. Without a portable manifest the locale falls back to
        // "zh". The open action is the start action.
        BookDownloadPanel(
            language.value,
            manifest?.chapters?.size,
            // Progress shows only while this book's job is busy. A missing value shows as 0
            // of 0, because `to` binds tighter than the elvis operator.
            if (busyForBook && state.busy) state.progress ?: 0 to 0 else null,
            state.busy || state.savingChoice,
            selectedPack.value?.bytes ?: book?.bytes,
            portableBook?.locale ?: "zh",
            chapterId != null,
            busyForBook && state.failedFiles > 0,
            onDownload,
            onStart,
        )
    }
}
