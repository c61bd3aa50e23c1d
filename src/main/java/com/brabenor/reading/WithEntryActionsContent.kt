/*
 * Builds a column menu for one entry: metadata, an optional bookmark toggle, copy-link, share and
 * an optional caller action. Each button clears actionsState before doing its work, except
 * copy-link, which copies first and clears the flag afterwards.
 */
package com.brabenor.reading

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun WithEntryActionsContent(
    entry: Entry,
    language: String,
    onToggleBookmark: ((Entry) -> Unit)?,
    actionsState: MutableState<Boolean>,
    context: Context,
    additionalAction: Pair<String, () -> Unit>?,
    bookmarked: Boolean
) {
    Column {
        EntryMeta(entry, language)
        // The bookmark button appears only when a toggle callback is given; bookmarked only
        // chooses its caption.
        if (onToggleBookmark != null) {
            TextButton(onClick = {
                actionsState.value = false
                onToggleBookmark(entry)
            }) {
                WithEntryActionsBookmarkText(bookmarked = bookmarked, language = language)
            }
        }
        // Copies readerShareUrl(entry) as plain text labelled with the title; the !! throws if no
        // clipboard service is returned.
        TextButton(onClick = {
            val clipboard = context.getSystemService(ClipboardManager::class.java)!!
            clipboard.setPrimaryClip(ClipData.newPlainText(entry.title, readerShareUrl(entry)))
            actionsState.value = false
        }) { WithEntryActionsCopyLinkText(language = language) }
        TextButton(onClick = {
            actionsState.value = false
            shareArticle(context, entry, language)
        }) { ShareArticleLabel(language = language) }
        // The label and callback come from the pair's first and second elements.
        if (additionalAction != null) {
            TextButton(onClick = {
                actionsState.value = false
                additionalAction.second()
            }) { AdditionalActionLabel(additionalAction) }
        }
    }
}
