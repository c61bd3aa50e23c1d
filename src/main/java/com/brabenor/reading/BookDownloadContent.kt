package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function2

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
    private val selectedId: MutableState<String>,
    private val selectedChapter: MutableState<String>,
    private val session: ReadingSession,
    private val openBookId: MutableState<String>,
    private val offline: State<OfflineState>,
    private val remote: State<LoadedArticle>,
    private val bookLoading: MutableState<Boolean>,
    private val bookRequest: MutableIntState,
    private val bookErrorId: MutableState<String>,
    private val selectedPack: State<InstalledPack>
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C:MainActivity.kt#i8v60l")
        // This skips when changed reports no new input and the composer is skipping.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1253805840, changed, -1, "com.brabenor.reading.ReadingApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:748)")
            }
            // A local copy lets the null check smart-cast, and the lambdas below capture one fixed
            // id.
            val currentBookId = bookId
            // Without a book id the entry is treated as a plain article, and only the entry
            // download is shown.
            if (currentBookId == null) {
                composer.startReplaceGroup(-1978396143)
                sourceInformation(composer, "748@43601L193")
                // The source is null when no article has loaded or it has none.
                OfflineDownload(
                    selected,
                    resources,
                    offlineCache,
                    readingAppLambda86(offline),
                    readingAppLambda2(language),
                    ReadingSection.invokeLambda30(remote)?.source,
                    composer,
                    0
                )
                composer.endReplaceGroup()
            } else {
                // Each branch uses its own group key, so their remembered slots never mix when
                // bookId switches between null and non-null.
                composer.startReplaceGroup(-1200463596)
                sourceInformation(composer, "772@45446L37,773@45530L23,763@44683L905")
                val book = readingAppLambda86(offline).books[currentBookId]
                // A portable manifest wins over the cached one. When both are missing the chapter
                // count passed below is null.
                val manifest = portableBook ?: book?.manifest
                // The offline state tracks one job at a time. Progress and failures count for this
                // book only when that job is tagged book:<id>, for example "book:42" for id 42.
                val busyForBook = readingAppLambda86(offline).resultId == "book:$currentBookId"
                // Only whether a chapter was saved under book-chapter:<id> is used, not which
                // chapter.
                val chapterId = preferences.getString("book-chapter:$currentBookId", null)
                composer.startReplaceGroup(-1978379467)
                sourceInformation(composer, "757@44250L23,757@44275L125,757@44201L199,760@44454L48")
                // The start button appears only when the book is neither cached nor portable.
                if (book == null && portableBook == null) {
                    // The button stays disabled while a book load runs, so a second tap cannot
                    // start another load.
                    val enabled = !readingAppLambda88(bookLoading)
                    composer.startReplaceGroup(-1224400529)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // Only the values compared here rebuild the start action. bookRequest,
                    // bookLoading and bookErrorId are captured without being compared.
                    val startInvalid = composer.changed(language) or composer.changedInstance(scope) or
                        composer.changedInstance(portable) or composer.changedInstance(offlineCache) or
                        composer.changed(selectedId) or composer.changedInstance(preferences) or
                        composer.changed(selectedChapter) or composer.changedInstance(session) or
                        composer.changed(openBookId) or composer.changedInstance(selected)
                    var onStart = composer.rememberedValue()
                    // Composer.Empty means nothing was remembered yet in this slot.
                    if (startInvalid || onStart == Composer.Empty) {
                        onStart = {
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
                        composer.updateRememberedValue(onStart)
                    }
                    composer.endReplaceGroup()
                    // The mask 0x1FA leaves the optional button arguments passed as null at their
                    // defaults.
                    OutlinedButton(
                        onStart as () -> Unit,
                        null,
                        enabled,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        rememberComposableLambda(-758587455, true, ReadBookLabel(language), composer, 0x36),
                        composer,
                        0x30000000,
                        0x1FA
                    )
                    // The indicator shows under the button for as long as the load runs.
                    if (readingAppLambda88(bookLoading)) {
                        LinearProgressIndicator(Modifier.fillMaxWidth(), 0L, 0L, 0, 0.0f, composer, 6, 30)
                    }
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1978365279)
                sourceInformation(composer, "762@44601L49")
                // The error shows only for the entry whose id was recorded, so switching entries
                // hides it.
                if (readingAppLambda91(bookErrorId) == selected.id) {
                    Text(BookText.CHAPTER_ERROR.inLanguage(readingAppLambda2(language)), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 0x1FFFE)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1633490746)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // The download action depends only on the cache and the id, and is rebuilt when
                // either changes.
                val downloadInvalid = composer.changedInstance(offlineCache) or composer.changed(currentBookId)
                var onDownload = composer.rememberedValue()
                if (downloadInvalid || onDownload == Composer.Empty) {
                    onDownload = { offlineCache.downloadBook(currentBookId) }
                    composer.updateRememberedValue(onDownload)
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1224400529)
                sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                // This is the same start action as the button's, remembered in its own slot
                // because both can be composed in one pass.
                val openInvalid = composer.changed(language) or composer.changedInstance(scope) or
                    composer.changedInstance(portable) or composer.changedInstance(offlineCache) or
                    composer.changed(selectedId) or composer.changedInstance(preferences) or
                    composer.changed(selectedChapter) or composer.changedInstance(session) or
                    composer.changed(openBookId) or composer.changedInstance(selected)
                var onOpen = composer.rememberedValue()
                if (openInvalid || onOpen == Composer.Empty) {
                    onOpen = {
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
                    composer.updateRememberedValue(onOpen)
                }
                composer.endReplaceGroup()
                // Busy or saving a choice disables actions for any book, while failed files count
                // only for this book's job. Without a portable manifest the locale falls back to
                // "zh".
                BookDownloadPanel(
                    readingAppLambda2(language),
                    manifest?.chapters?.size,
                    if (busyForBook && readingAppLambda86(offline).busy) {
                        // Progress shows only while this book's job is busy. A missing value shows
                        // as 0 of 0, because `to` binds tighter than the elvis operator.
                        readingAppLambda86(offline).progress ?: 0 to 0
                    } else {
                        null
                    },
                    readingAppLambda86(offline).busy || readingAppLambda86(offline).savingChoice,
                    ReadingSection.invokeLambda23(selectedPack)?.bytes ?: book?.bytes,
                    portableBook?.locale ?: "zh",
                    chapterId != null,
                    busyForBook && readingAppLambda86(offline).failedFiles > 0,
                    onDownload as () -> Unit,
                    onOpen as () -> Unit,
                    composer,
                    0,
                    0
                )
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
