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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag

/**
 * Serves as the column content of the menu, so Compose calls invoke with the column scope, the
 * current composer and the change bitmask.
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
    private val poster: String
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // When the change bits say no inputs changed and the composer may skip, the whole body is
        // skipped and the entries drawn last time stay as they were.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing opened here has to be closed on both exit paths: the early return of the section
        // branch and the end of the method.
        if (isTraceInProgress()) {
            traceEventStart(
                -1238217998,
                changed,
                -1,
                "com.brabenor.reading.ReaderLinkMenu.<anonymous>.<anonymous> (ReaderChrome.kt:146)"
            )
        }
        // Every replace group that is started needs a matching end on each path, which is why the
        // section branch ends this group before returning and the regular path ends it right after
        // the branch.
        composer.startReplaceGroup(-221553899)
        // While the section submenu is open it replaces the regular entries.
        if (sectionState.value && sectionUrl != null && onPoster != null) {
            // Copies the section link rather than the page url, using the same helper as the
            // regular copy entry.
            DropdownMenuItem(
                text = rememberComposableLambda(
                    -1584705625, true, ReaderLinkMenuEntry1(copyLabel, language)
                ),
                onClick = remember(
                    openState,
                    context,
                    title,
                    language,
                    sectionUrl
                ) {
                    // The remember keys cover every captured value, so the click lambda is rebuilt
                    // when any of them changes and never copies a stale sectionUrl.
                    val onClick = onClick@{
                        openState.value = false
                        copyReaderLink(context, title, language, sectionUrl)
                    }
                    onClick
                }
            )
            DropdownMenuItem(
                text = rememberComposableLambda(
                    -1325611888, true, ReaderLinkMenuEntry3(language)
                ),
                onClick = remember(
                    openState,
                    context,
                    title,
                    sectionUrl,
                    language
                ) {
                    val onClick = onClick@{
                        openState.value = false
                        shareReaderLink(context, title, sectionUrl, language)
                    }
                    onClick
                }
            )
            DropdownMenuItem(
                text = rememberComposableLambda(
                    1919983407, true, ReaderLinkMenuEntry5(poster)
                ),
                onClick = remember(
                    openState,
                    showReaderPoster,
                    posterUrlState,
                    sectionUrl,
                    opener
                ) {
                    val onClick = onClick@{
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
                    onClick
                }
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            composer.endReplaceGroup()
            return
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-221529973)
        // The toggle needs showNarrationToggle and canRead, while stop depends on canStop alone,
        // so stop can appear even when the toggle is hidden.
        if (narration != null) {
            composer.startReplaceGroup(-221528986)
            if (showNarrationToggle && narration.canRead) {
                DropdownMenuItem(
                    text = rememberComposableLambda(
                        -2083233387, true, MenuEntry7(narration)
                    ),
                    onClick = remember(
                        openState,
                        narration
                    ) {
                        val onClick = onClick@{
                            openState.value = false
                            narration.toggle()
                        }
                        onClick
                    },
                    modifier = Modifier.testTag("pad-narration-toggle")
                )
            }
            composer.endReplaceGroup()
            if (narration.canStop) {
                DropdownMenuItem(
                    text = rememberComposableLambda(
                        -805989634, true, MenuEntry9(narration)
                    ),
                    onClick = remember(
                        openState,
                        narration
                    ) {
                        val onClick = onClick@{
                            openState.value = false
                            narration.stop()
                        }
                        onClick
                    },
                    modifier = Modifier.testTag("pad-narration-stop")
                )
            }
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-221510747)
        // The entry is absent when onShare is null; otherwise it closes the menu and then calls
        // the caller's callback.
        if (onShare != null) {
            DropdownMenuItem(
                text = rememberComposableLambda(
                    1911315439, true, MenuEntry11(language)
                ),
                onClick = remember(
                    openState,
                    onShare
                ) {
                    val onClick = onClick@{
                        openState.value = false
                        onShare()
                    }
                    onClick
                }
            )
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-221504622)
        // Copies the page url, not sectionUrl, with the same copy helper the section entry uses.
        if (canCopy) {
            DropdownMenuItem(
                text = rememberComposableLambda(
                    -1045159602, true, MenuEntry13(copyLabel, language)
                ),
                onClick = remember(
                    openState,
                    context,
                    title,
                    language,
                    url
                ) {
                    val onClick = onClick@{
                        openState.value = false
                        copyReaderLink(context, title, language, url)
                    }
                    onClick
                }
            )
        }
        composer.endReplaceGroup()
        // Both the poster entry and the section entry sit under this check, so without onPoster
        // neither shows, even if sectionUrl is set.
        if (onPoster != null) {
            DropdownMenuItem(
                text = rememberComposableLambda(
                    293332653, true, MenuEntry15(poster)
                ),
                onClick = remember(
                    openState,
                    showReaderPoster,
                    posterUrlState,
                    url,
                    onPoster
                ) {
                    val onClick = onClick@{
                        openState.value = false
                        // Same choice as the section poster entry, but it falls back to onPoster
                        // instead of opening the url.
                        if (showReaderPoster) {
                            posterUrlState.value = url
                        } else {
                            onPoster()
                        }
                    }
                    onClick
                }
            )
            if (sectionUrl != null) {
                DropdownMenuItem(
                    text = rememberComposableLambda(
                        1932243378, true, MenuEntry17(language)
                    ),
                    onClick = remember(sectionState) {
                        val onClick = onClick@{
                            // Unlike the other entries this one leaves openState alone, so the
                            // menu stays open and recomposes into the section branch above.
                            sectionState.value = true
                        }
                        onClick
                    }
                )
            }
        }
        // Closes the trace for the regular path; the section branch closes it before its own
        // return.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
