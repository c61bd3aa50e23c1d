/*
 * Lays out the reading app's root screen by choosing one arrangement from the window width, any
 * hinge that lies inside this layout, the open panel, reading and focus state. The fold's
 * window-space bounds are turned into local dp edges using the layout's measured window origin.
 * Those edges pick a mode: full-screen reader, hinge-split catalog and reader, one pane beside the
 * hinge, tablet sidebar with catalog list, or a single pane. The audio dock reports its measured
 * height back into state, and that height sets how much bottom padding the content panes reserve.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.window.layout.FoldingFeature

/**
 * Extra space added to the measured dock height when working out the bottom occlusion of content.
 */
private val MusicDockGap = 0.dp

@Composable
internal fun AdaptiveShell(
    language: String,
    tab: Destination,
    reading: Boolean,
    fold: FoldingFeature?,
    onTab: (Destination) -> Unit,
    destination: @Composable (Modifier, Boolean) -> Unit,
    reader: @Composable (Modifier, Boolean) -> Unit,
    collapsed: Boolean,
    readerChromeHidden: Boolean,
    focusesReading: Boolean,
    supportsFocus: Boolean,
    onFocusAvailability: (Boolean) -> Unit,
    panelTitle: String?,
    panelHasOwnHeader: Boolean,
    color: Color?,
    onClosePanel: () -> Unit,
    onSettings: () -> Unit,
    onExpandNavigation: () -> Unit,
    audioDock: (@Composable (Modifier) -> Unit)?,
) {
    // Window position of the inner layout, written by onGloballyPositioned. Until the first layout
    // pass it stays at zero, so the first composition uses the fold's raw window bounds. The state
    // write then recomposes with corrected edges.
    val rootOrigin = remember { mutableStateOf(Offset.Zero) }
    // Keyed on whether a dock exists, so adding or removing the dock resets the height to
    // MusicDockCollapsedSize. measuredDock overwrites it with the real size.
    val audioDockHeight = remember(audioDock != null) { mutableStateOf(MusicDockCollapsedSize) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(color?.let { Modifier.background(it) } ?: Modifier)
            .safeDrawingPadding()
            .imePadding(),
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().onGloballyPositioned { rootOrigin.value = it.positionInWindow() },
        ) {
            val density = LocalDensity.current
            val w = maxWidth
            val h = maxHeight
            // Fold edges relative to this layout, clamped to its bounds.
            val hinge = with(density) { fold?.let { fold ->
                (fold.bounds.left - rootOrigin.value.x).toDp().coerceIn(0.dp, w) to
                    (fold.bounds.right - rootOrigin.value.x).toDp().coerceIn(0.dp, w)
            } }
            val hingeHorizontal = with(density) { fold?.let { fold ->
                (fold.bounds.top - rootOrigin.value.y).toDp().coerceIn(0.dp, h) to
                    (fold.bounds.bottom - rootOrigin.value.y).toDp().coerceIn(0.dp, h)
            } }
            // A fold counts only when its clamped span lies strictly inside the layout. A hinge
            // touching or beyond an edge falls through to the non-fold layouts.
            val vertical = fold?.orientation == FoldingFeature.Orientation.VERTICAL && hinge != null &&
                hinge.first > 0.dp && hinge.second < w
            val horizontal = fold?.orientation == FoldingFeature.Orientation.HORIZONTAL && hingeHorizontal != null &&
                hingeHorizontal.first > 0.dp && hingeHorizontal.second < h
            // An open panel always disables the split-catalog layouts, even on tabs that support
            // them.
            val splitCatalog = panelTitle == null && tab.isSplitCatalog
            val tabletLayout = TabletLayout.measure(w.value, density.fontScale)
            // The tablet list layout is used only without an interior fold and when TabletLayout
            // gives a list width for this width and font scale.
            val wideDocumentStudio = splitCatalog && !vertical && !horizontal && tabletLayout.listWidth != null
            val paneFocusActive = wideDocumentStudio && reading && supportsFocus
            // Runs after every successful composition, so the caller learns whether focus mode is
            // currently possible.
            SideEffect { onFocusAvailability(paneFocusActive) }
            // Bottom space that content must keep free so the dock does not cover it. It is zero
            // when there is no dock.
            val occlusion = if (audioDock != null) audioDockHeight.value + MusicDockGap else 0.dp

            // Every dock placement goes through this wrapper so that its onSizeChanged keeps
            // audioDockHeight current. It emits nothing when there is no dock.
            val measuredDock: @Composable (Modifier) -> Unit = { dockModifier ->
                if (audioDock != null) {
                    val bar = @Composable {
                        Box(Modifier.onSizeChanged { audioDockHeight.value = with(density) { it.height.toDp() } }) {
                            audioDock(Modifier.fillMaxWidth())
                        }
                    }
                    Box(dockModifier) { bar() }
                }
            }

            val navigation: @Composable (Modifier, Boolean) -> Unit = { navigationModifier, rail ->
                NavigationLambda(language, tab, onTab, collapsed, onExpandNavigation)(navigationModifier, rail)
            }

            // With a panel open, the destination is wrapped by ScreenLambda with the panel title
            // and close callback. Otherwise the destination is drawn directly.
            val screen: @Composable (Modifier, Boolean) -> Unit = { screenModifier, splitList ->
                if (panelTitle != null) {
                    ScreenLambda(panelTitle, panelHasOwnHeader, destination, language, onClosePanel)(screenModifier, splitList)
                } else {
                    destination(screenModifier, splitList)
                }
            }

            // Single-pane layout: the reader or the current screen, with navigation and the audio dock on top.
            val single: @Composable (Modifier, Boolean) -> Unit = { singleModifier, medium ->
                Box(singleModifier) {
                    // Content is padded by occlusion so its last items stay above the dock drawn
                    // on top of it.
                    if (reading) {
                        reader(Modifier.fillMaxSize().padding(bottom = occlusion), false)
                    } else {
                        screen(Modifier.fillMaxSize().padding(bottom = occlusion), false)
                    }
                    // Navigation is hidden while a panel is open.
                    if (panelTitle == null) navigation(Modifier.align(Alignment.BottomCenter), medium)
                    if (audioDock != null) measuredDock(Modifier.align(Alignment.BottomEnd).padding(8.dp))
                }
            }

            // Branches are tried in order and the first match wins. Focus mode gives the reader
            // the whole layout, ahead of any fold handling.
            if (paneFocusActive && focusesReading) {
                reader(Modifier.fillMaxSize(), true)
            } else if (reading && readerChromeHidden && (vertical || horizontal)) {
                // With reader chrome hidden on a fold, the reader takes one pane. A split catalog
                // with room on both sides uses the end pane. Otherwise the larger pane wins and
                // ties go to the start pane. Example: w 800dp, hinge 390–410dp gives end pane
                // 390dp, which is at most 390, so the start pane is used.
                val readerModifier = when {
                    vertical -> hinge!!.let { (start, end) ->
                        val pane = w - end
                        if (splitCatalog && start >= 216.dp && pane >= 240.dp) {
                            Modifier.offset(x = end).width(pane).fillMaxHeight()
                        } else if (pane <= start) {
                            Modifier.width(start).fillMaxHeight()
                        } else {
                            Modifier.offset(x = end).width(pane).fillMaxHeight()
                        }
                    }
                    horizontal -> hingeHorizontal!!.let { (start, end) ->
                        val pane = h - end
                        if (splitCatalog && start >= 180.dp && pane >= 220.dp) {
                            Modifier.offset(y = end).height(pane).fillMaxWidth()
                        } else if (pane <= start) {
                            Modifier.height(start).fillMaxWidth()
                        } else {
                            Modifier.offset(y = end).height(pane).fillMaxWidth()
                        }
                    }
                    else -> Modifier.fillMaxSize()
                }
                reader(readerModifier, false)
            } else if (vertical && splitCatalog && hinge!!.first >= 216.dp && w - hinge.second >= 240.dp) {
                Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                    screen(Modifier.width(hinge.first).fillMaxHeight(), true)
                    // A hinge with real width is skipped with a spacer of that width. A zero-width
                    // fold gets a divider instead.
                    if (hinge.second > hinge.first) {
                        Spacer(Modifier.width(hinge.second - hinge.first))
                    } else {
                        VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                    Box(Modifier.weight(1f).fillMaxHeight()) {
                        // Only an end pane of at least 332dp has room for a 67dp navigation rail
                        // beside the reader.
                        val railInReader = w - hinge.second >= 332.dp
                        val railInset = if (railInReader) 67.dp else 0.dp
                        // Without a rail, the dock is shown only when not reading, and there it is
                        // placed through ReaderBottomChrome.
                        val effectiveAudioDock = audioDock != null && (railInset > 0.dp || !reading)
                        reader(Modifier.fillMaxSize().padding(end = railInset, bottom = if (effectiveAudioDock) occlusion else 0.dp), false)
                        if (railInset > 0.dp) {
                            navigation(Modifier.align(Alignment.CenterEnd).padding(end = 6.dp), true)
                            if (effectiveAudioDock) measuredDock(Modifier.align(Alignment.BottomEnd).padding(start = 6.dp, end = railInset + 6.dp, bottom = 7.dp))
                        } else if (!reading) {
                            ReaderBottomChrome(Modifier.align(Alignment.BottomEnd).padding(6.dp), effectiveAudioDock, measuredDock, navigation)
                        }
                    }
                }
            } else if (vertical) {
                // A fold without a split catalog shows the single layout in the larger pane. When
                // both panes are equal, the start pane is used.
                hinge!!.let { (start, end) ->
                val startPane = start >= w - end
                val width = if (startPane) start else w - end
                val xOffset = if (startPane) 0.dp else end
                single(Modifier.offset(x = xOffset).width(width).fillMaxHeight(), false)
                }
            } else if (horizontal && splitCatalog && reading && hingeHorizontal!!.first >= 180.dp && h - hingeHorizontal.second >= 220.dp) {
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
                    screen(Modifier.height(hingeHorizontal.first).fillMaxWidth(), true)
                    Spacer(Modifier.height(hingeHorizontal.second - hingeHorizontal.first))
                    reader(Modifier.weight(1f).fillMaxWidth(), false)
                }
            } else if (horizontal) {
                hingeHorizontal!!.let { (start, end) ->
                val startPane = start >= h - end
                val height = if (startPane) start else h - end
                val yOffset = if (startPane) 0.dp else end
                // The medium flag passed to navigation is set only when the window is at least
                // 600dp wide.
                single(Modifier.offset(y = yOffset).height(height).fillMaxWidth(), w >= 600.dp)
                }
            } else if (wideDocumentStudio) {
                Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                    val sidebarWidth = tabletLayout.sidebarWidth
                    if (sidebarWidth != null) {
                        TabletSidebar(language, tab, onTab, onSettings, Modifier.width(sidebarWidth.dp).fillMaxHeight())
                        VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                    screen(Modifier.width(tabletLayout.listWidth!!.dp).fillMaxHeight().testTag("pad-catalog"), true)
                    VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    Box(Modifier.weight(1f).fillMaxHeight()) {
                        // With no sidebar, navigation and the dock are handed to
                        // ReaderBottomChrome inside the reader pane. While reading, the reader
                        // also reserves an extra 60dp at the bottom.
                        val useSidebarChrome = sidebarWidth == null
                        reader(
                            Modifier.fillMaxSize()
                                .padding(bottom = occlusion + if (useSidebarChrome && reading) 60.dp else 0.dp),
                            paneFocusActive,
                        )
                        if (useSidebarChrome) {
                            ReaderBottomChrome(Modifier.align(Alignment.BottomEnd).padding(6.dp), audioDock != null, measuredDock, navigation)
                        } else if (audioDock != null) measuredDock(
                            Modifier.align(Alignment.BottomEnd).padding(start = 8.dp, end = 8.dp, bottom = 7.dp)
                        )
                    }
                }
            } else if (tabletLayout.sidebarWidth != null && panelTitle == null && !reading) {
                Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                    TabletSidebar(language, tab, onTab, onSettings, Modifier.width(tabletLayout.sidebarWidth!!.dp).fillMaxHeight())
                    VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    Box(Modifier.weight(1f).fillMaxHeight()) {
                        CompositionLocalProvider(LocalMusicDockInset provides occlusion) {
                            screen(Modifier.fillMaxSize(), false)
                        }
                        if (audioDock != null) measuredDock(Modifier.align(Alignment.BottomEnd).padding(8.dp))
                    }
                }
            } else {
                // Every case not matched above uses the full-size single layout.
                single(Modifier.fillMaxSize(), false)
            }
        }
    }
}
