/*
 * Decides when the reading screen's chrome is hidden or shown, and provides the controls drawn in
 * it: a back-to-top button, a button that reveals the reading tools, and an overflow menu for the
 * current link. The scroll modifier combines two signals. A snapshotFlow on the list's top edge
 * always shows the chrome there. A nested-scroll observer adds up drag distance and toggles the
 * chrome once that distance passes a threshold. Every decision goes through onChromeChange, where
 * true means hide. The back-to-top button reports false after its animated scroll, and the link
 * menu keeps a saved poster URL that opens ReaderPoster until it is dismissed.
 */
package com.brabenor.reading

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Shows the reader chrome whenever the list reaches its top, and otherwise shows or hides it from
 * user drags once they build up enough travel in one direction. onChromeChange(true) hides it.
 */
@Composable
internal fun Modifier.readerDetailScrollChrome(
    state: LazyListState,
    onChromeChange: (Boolean) -> Unit,
): Modifier {
    // Wrapping the callback lets the long-lived effect and the remembered connection always call
    // the latest lambda, without restarting the collector or rebuilding the connection.
    val currentOnChromeChange = rememberUpdatedState(onChromeChange)
    val density = LocalDensity.current
    // The threshold is converted to pixels for the current density. At density 2.0 it is 48px, so
    // drags must add up to 48px in one direction before the chrome toggles.
    val toggleThreshold = with(density) { 24.dp.toPx() }
    LaunchedEffect(state) {
        // snapshotFlow emits the first value and then only changes, so a list that opens at its
        // top shows the chrome at once, and each later return to the top shows it again.
        snapshotFlow { !state.canScrollBackward }
            .collect { atTop -> if (atTop) currentOnChromeChange.value(false) }
    }
    // Keyed on the threshold and the list state, so a density change or a new list gets a fresh
    // connection with travel back at zero.
    val chromeConnection = remember(toggleThreshold, state) {
        object : NestedScrollConnection {
            /**
             * Signed drag distance since the last toggle or direction reversal. Positive values
             * are forward drags.
             */
            private var dragTravel = 0f

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Flings and other non-user sources clear the travel. A fling after a short drag
                // therefore never completes a toggle, and the next drag starts from zero.
                if (source != NestedScrollSource.UserInput) {
                    dragTravel = 0f
                    return Offset.Zero
                }
                // Mostly horizontal movement is skipped. When nothing was consumed at all, 0 <= 0
                // also returns here, so a drag against the list's end adds no travel and skips the
                // top check.
                if (abs(consumed.y) <= abs(consumed.x)) return Offset.Zero
                // Travel counts the negated consumed y, so its sign is opposite to consumed.y, and
                // positive travel, a forward drag, is what hides the chrome.
                val dragDelta = -consumed.y
                // Opposite signs give a negative product, so travel restarts from the new delta
                // instead of cancelling down. With travel 30 and delta -5, travel becomes -5, not
                // 25. Zero travel never counts as a reversal.
                dragTravel = if (dragTravel * dragDelta < 0f) {
                    dragDelta
                } else {
                    dragTravel + dragDelta
                }
                // At the top the chrome is always shown, whatever the travel.
                if (!state.canScrollBackward || abs(dragTravel) >= toggleThreshold) {
                    // With a 48px threshold, deltas of 20, 20 and 10 bring travel to 50, which
                    // hides the chrome. The same total backwards, or any event at the top, shows
                    // it.
                    val hideChrome = state.canScrollBackward && dragTravel > 0f
                    currentOnChromeChange.value(hideChrome)
                    // Resetting means the next toggle needs another full threshold of travel.
                    dragTravel = 0f
                }
                // Returning zero means the connection never consumes scroll. It only observes what
                // scrollable descendants of this node consumed.
                return Offset.Zero
            }
        }
    }
    return nestedScroll(chromeConnection)
}

/**
 * The 48dp button gives a full touch target around a 32dp bordered circle. The scroll runs in the
 * composition's scope, so it is cancelled if the button leaves composition.
 */
@Composable
internal fun ReaderBackToTop(
    state: LazyListState,
    language: String,
    onChromeChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    IconButton(
        onClick = { scope.launch { scrollToTop(state, onChromeChange) } },
        modifier = modifier.size(48.dp),
    ) {
        Surface(
            modifier = Modifier.size(32.dp),
            shape = CircleShape,
            color = colors.surfaceContainerHigh,
            contentColor = colors.onSurface,
            border = BorderStroke(1.dp, colors.outlineVariant),
        ) {
            backToTopSurfaceContent(language)
        }
    }
}


/**
 * A text button that calls onReveal. Its label comes from localized for the given language.
 */
@Composable
internal fun ReaderRevealTools(
    onReveal: () -> Unit,
    language: String,
    modifier: Modifier = Modifier,
) {
    TextButton(onClick = onReveal, modifier = modifier) {
        Text(
            localized(
                language,
                "阅读工具",
                "Reading controls",
                "読書ツール",
                "읽기 도구",
                "เครื่องมือการอ่าน",
                "Công cụ đọc",
                "Kontrol baca",
            ),
        )
    }
}

/**
 * Overflow menu for a link: open in the reader, open in a browser, and the shared column entries.
 * A generated poster is shown outside the menu.
 */
@Composable
internal fun ReaderLinkMenu(
    title: String,
    url: String,
    language: String,
    copyLabel: UiText,
    onReadClick: (() -> Unit)? = null,
    onOpenClick: (() -> Unit)? = null,
    readerLabel: String? = null,
    readerPoster: Boolean = false,
    control: PadNarrationControl? = null,
    canCopy: Boolean = false,
    onShare: (() -> Unit)? = null,
    sectionUrl: String? = null,
) {
    val readableUrl = isReaderWebUrl(url)
    // Nothing is drawn when the URL is not a reader web URL, there is no read callback, and no
    // narration control can read.
    if (!readableUrl && onReadClick == null && (control == null || !control.canRead)) return
    val context = LocalContext.current
    // Keyed on url, so moving to another link closes the menu and submenu and clears the dismissed
    // flag.
    val expanded = remember(url) { mutableStateOf(false) }
    val sectionMenuOpen = remember(url) { mutableStateOf(false) }
    var posterDismissed by remember(url) { mutableStateOf(false) }
    // Saveable, so an open poster survives recreation. Null means no poster is shown.
    val posterUrl = rememberSaveable(url) { mutableStateOf<String?>(null) }
    // readerPoster chooses the in-app poster label over the create-on-website label.
    val posterLabel = if (readerPoster) readerPosterLabel(language) else posterLabel(language)
    val uriHandler = LocalUriHandler.current
    Box {
        // Each opening resets the poster flag and closes the section submenu, so the menu always
        // starts at its top level.
        IconButton(
            onClick = {
                posterDismissed = false
                sectionMenuOpen.value = false
                expanded.value = true
            },
        ) {
            Icon(Icons.Filled.MoreVert, contentDescription = UiText.READER_MORE.inLanguage(language))
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // The reader entry appears only when both a callback and a label are given.
            if (onOpenClick != null && readerLabel != null) {
                DropdownMenuItem(
                    text = { Text(readerLabel) },
                    onClick = {
                        expanded.value = false
                        onOpenClick()
                    },
                )
            }
            if (readableUrl) {
                DropdownMenuItem(
                    text = { Text(UiText.OPEN_BROWSER.inLanguage(language)) },
                    onClick = {
                        expanded.value = false
                        uriHandler.openUri(url)
                    },
                )
            }
            // Narration, share, copy, the poster (made here, or on the website) and the section
            // links.
            ReaderLinkMenuColumnContent(
                sectionUrl, if (readableUrl) ({ uriHandler.openUri(url) }) else null, expanded, context, title,
                language, readerPoster, posterUrl, uriHandler, control, true, onShare, canCopy,
                url, sectionMenuOpen, copyLabel, posterLabel,
            )(this)
        }
    }
    // Placed outside the Box so the poster is not tied to the menu. Its dismiss callback clears
    // the saved URL, which removes it.
    posterUrl.value?.let { targetUrl ->
        ReaderPoster(
            title,
            targetUrl,
            language,
            { posterUrl.value = null },
        )
    }
}

/**
 * Copies url as plain text with title as the clip label. If the clipboard service is null, nothing
 * is copied, yet the toast still shows on older versions.
 */
internal fun copyReaderLink(context: Context, title: String, language: String, url: String) {
    val clipboard = context.getSystemService(ClipboardManager::class.java)
    clipboard?.setPrimaryClip(ClipData.newPlainText(title, url))
    // From Android 13 the system shows its own copy confirmation, so the toast is only shown below
    // it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        Toast.makeText(context, UiText.READER_LINK_COPIED.inLanguage(language), Toast.LENGTH_SHORT).show()
    }
}

/**
 * Label for the entry that creates the poster on the website.
 */
internal fun posterLabel(language: String): String = localized(
    language,
    "在官网生成海报",
    "Create poster on website",
    "サイトでポスターを作成",
    "웹사이트에서 포스터 만들기",
    "สร้างโปสเตอร์บนเว็บไซต์",
    "Tạo ảnh chia sẻ trên website",
    "Buat poster di situs",
)

/** Back to the first item, with the full chrome shown again. */
internal suspend fun scrollToTop(state: LazyListState, onChromeChange: (Boolean) -> Unit) {
    // This suspends until the animation ends, so the chrome is shown only after the list reaches
    // its first item.
    state.animateScrollToItem(0)
    onChromeChange(false)
}

/** The arrow inside the back-to-top circle. */
@Composable
internal fun backToTopSurfaceContent(language: String) {
    // 4dp of padding inside the 32dp circle leaves the default 24dp icon size.
    Icon(
        Icons.Filled.KeyboardArrowUp,
        contentDescription = UiText.BACK_TO_TOP.inLanguage(language),
        modifier = Modifier.padding(4.dp),
    )
}
