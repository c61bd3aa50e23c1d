/*
 * Renders a chapter's reading body as a function object that composes content into a given
 * Modifier. While no blocks exist, it shows a centered spinner until resultState holds a result,
 * then an error message with a retry button. Otherwise it passes the blocks to BookChapterBody and
 * wraps each block's attachment in PortableAttachment, with CachedAttachment as its trailing
 * content. Language, text scale and portable revision are read from shared state on each
 * composition.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReadingBodyContent(
    private val blocks: List<Block>?,
    private val chapter: BookChapter,
    private val listState: LazyListState,
    private val resultState: State<Result<List<Block>>?>,
    private val chapterRetryState: MutableIntState,
    private val languageState: MutableState<String>,
    private val scaleState: MutableFloatState,
    private val portable: PortableOffline,
    private val openBook: BookManifest,
    private val offlineCache: OfflineCache,
    private val portableRevisionState: MutableIntState,
    private val offlineState: State<OfflineState>,
    private val downloadedBook: BookManifest?,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(bodyModifier: Modifier) {
        if (blocks == null) {
            // No blocks yet: spinner while loading, error with retry once a result has arrived
            Box(bodyModifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
                // A null result means loading is still under way, and any non-null result that
                // left blocks null is shown as the error, whatever its outcome.
                if (resultState.value == null) CircularProgressIndicator()
                else Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(BookText.CHAPTER_ERROR.inLanguage(languageState.value))
                    // Each tap writes a new counter value, so code observing chapterRetryState
                    // sees a change even when retry is pressed repeatedly.
                    TextButton(onClick = { chapterRetryState.intValue += 1 }) {
                        Text(localized(languageState.value, "重试", "Retry", "再試行", "다시 시도", "ลองใหม่", "Thử lại", "Coba lagi"))
                    }
                }
            }
        } else BookChapterBody(
            title = chapter.title,
            blocks = blocks,
            state = listState,
            language = languageState.value,
            textScale = scaleState.floatValue,
            modifier = bodyModifier,
            readingLocale = chapter.readingLocale,
        ) { block ->
            PortableAttachment(
                block, portable, openBook.locale, portableRevisionState.intValue, languageState.value, offlineCache
            ) {
                // The open book's id is passed only when downloadedBook is non-null; otherwise
                // CachedAttachment receives null.
                CachedAttachment(
                    block, offlineCache, offlineState.value, languageState.value,
                    if (downloadedBook != null) openBook.id else null
                )
            }
        }
    }
}
