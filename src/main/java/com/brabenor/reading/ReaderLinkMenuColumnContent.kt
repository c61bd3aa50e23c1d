/*
 * Draws the entries of the reader's link dropdown menu from the values and states passed to the
 * constructor. Each entry marks the menu closed through openState before acting, except the one
 * that opens the section submenu. When sectionState is true and both sectionUrl and onPoster
 * exist, only copy, share and poster entries for sectionUrl are drawn. Otherwise the optional
 * narration, share, copy, poster and section entries follow, each gated by its own flag or
 * nullable callback. posterUrlState and sectionState are shared with the caller, which reads them
 * to show a poster or switch menus.
 */
package com.brabenor.reading

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag

/**
 * Serves as the column content of the menu, so Compose calls invoke with the column scope.
 */
internal class ReaderLinkMenuColumnContent(
    private val sectionUrl: String?,
    private val onPoster: (() -> Unit)?,
    private val openState: MutableState<Boolean>,
    private val context: Context,
    private val title: String,
    private val language: String,
    private val showReaderPoster: Boolean,
    private val posterUrlState: MutableState<String?>,
    private val opener: UriHandler,
    private val narration: PadNarrationControl?,
    private val showNarrationToggle: Boolean,
    private val onShare: (() -> Unit)?,
    private val canCopy: Boolean,
    private val url: String,
    private val sectionState: MutableState<Boolean>,
    private val copyLabel: UiText,
    private val posterLabel: String
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // While the section submenu is open it replaces the regular entries.
        if (sectionState.value && sectionUrl != null && onPoster != null) {
            // Copies the section link rather than the page url, using the same helper as the
            // regular copy entry.
            DropdownMenuItem(
                text = { Text(copyLabel.inLanguage(language)) },
                onClick = remember(
                    openState,
                    context,
                    title,
                    language,
                    sectionUrl
                ) {
                    // The remember keys cover every captured value, so the click lambda is rebuilt
                    // when any of them changes and never copies a stale sectionUrl.
                    {
                        openState.value = false
                        copyReaderLink(context, title, language, sectionUrl)
                    }
                }
            )
            DropdownMenuItem(
                text = { Text(UiText.SHARE_ARTICLE.inLanguage(language)) },
                onClick = remember(
                    openState,
                    context,
                    title,
                    sectionUrl,
                    language
                ) {
                    {
                        openState.value = false
                        shareReaderLink(context, title, sectionUrl, language)
                    }
                }
            )
            DropdownMenuItem(
                text = { Text(posterLabel) },
                onClick = remember(
                    openState,
                    showReaderPoster,
                    posterUrlState,
                    sectionUrl,
                    opener
                ) {
                    {
                        openState.value = false
                        // With showReaderPoster true, the section url is handed to the caller
                        // through posterUrlState; otherwise it is opened directly through the
                        // UriHandler.
                        if (showReaderPoster) {
                            posterUrlState.value = sectionUrl
                        } else {
                            opener.openUri(sectionUrl)
                        }
                    }
                }
            )
            return
        }
        // The toggle needs showNarrationToggle and canRead, while stop depends on canStop alone,
        // so stop can appear even when the toggle is hidden.
        if (narration != null) {
            if (showNarrationToggle && narration.canRead) {
                DropdownMenuItem(
                    text = { Text(narration.label) },
                    onClick = remember(
                        openState,
                        narration
                    ) {
                        {
                            openState.value = false
                            narration.toggle()
                        }
                    },
                    modifier = Modifier.testTag("pad-narration-toggle")
                )
            }
            if (narration.canStop) {
                DropdownMenuItem(
                    text = { Text(narration.copy.stop) },
                    onClick = remember(
                        openState,
                        narration
                    ) {
                        {
                            openState.value = false
                            narration.stop()
                        }
                    },
                    modifier = Modifier.testTag("pad-narration-stop")
                )
            }
        }
        // The entry is absent when onShare is null; otherwise it closes the menu and then calls
        // the caller's callback.
        if (onShare != null) {
            DropdownMenuItem(
                text = { Text(UiText.SHARE_ARTICLE.inLanguage(language)) },
                onClick = remember(
                    openState,
                    onShare
                ) {
                    {
                        openState.value = false
                        onShare()
                    }
                }
            )
        }
        // Copies the page url, not sectionUrl, with the same copy helper the section entry uses.
        if (canCopy) {
            DropdownMenuItem(
                text = { Text(copyLabel.inLanguage(language)) },
                onClick = remember(
                    openState,
                    context,
                    title,
                    language,
                    url
                ) {
                    {
                        openState.value = false
                        copyReaderLink(context, title, language, url)
                    }
                }
            )
        }
        // Both the poster entry and the section entry sit under this check, so without onPoster
        // neither shows, even if sectionUrl is set.
        if (onPoster != null) {
            DropdownMenuItem(
                text = { Text(posterLabel) },
                onClick = remember(
                    openState,
                    showReaderPoster,
                    posterUrlState,
                    url,
                    onPoster
                ) {
                    {
                        openState.value = false
                        // Same choice as the section poster entry, but it falls back to onPoster
                        // instead of opening the url.
                        if (showReaderPoster) {
                            posterUrlState.value = url
                        } else {
                            onPoster()
                        }
                    }
                }
            )
            if (sectionUrl != null) {
                DropdownMenuItem(
                    text = { Text(sectionLinksLabel(language)) },
                    onClick = remember(sectionState) {
                        {
                            // Unlike the other entries this one leaves openState alone, so the
                            // menu stays open and recomposes into the section branch above.
                            sectionState.value = true
                        }
                    }
                )
            }
        }
    }
}

/** Sends the link through the system share sheet. */
internal fun shareReaderLink(context: Context, title: String, url: String, language: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, title)
        .putExtra(Intent.EXTRA_TEXT, url)
    context.startActivity(
        Intent.createChooser(send, UiText.SHARE_ARTICLE.inLanguage(language)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}

/** The entry that switches the menu to the section's links. */
private fun sectionLinksLabel(language: String): String = localized(
    language, "本节链接", "Link to this section", "この節へのリンク", "이 섹션 링크", "ลิงก์ของส่วนนี้", "Liên kết phần này", "Tautan bagian ini",
)
