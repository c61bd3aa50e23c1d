/*
 * Lays out the single-pane shell. In reading mode the reader fills the box. Otherwise the screen
 * is drawn with the dock inset exposed through LocalMusicDockInset, and chrome is overlaid
 * according to width and whether a panel is open. A wide layout puts navigation at the end edge
 * and the dock at the bottom end. A narrow layout combines both in ReaderBottomChrome. An open
 * panel (non-null title) hides both. audioDock is only checked for null; measuredDock is what gets
 * drawn.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ShellSingleContent(
    modifier: Modifier,
    wide: Boolean,
    reading: Boolean,
    reader: @Composable (Modifier, Boolean) -> Unit,
    dockInset: Float,
    panelTitle: String?,
    navigation: @Composable (Modifier, Boolean) -> Unit,
    audioDock: @Composable (((Modifier) -> Unit))?,
    measuredDock: @Composable (Modifier) -> Unit,
    screen: @Composable (Modifier, Boolean) -> Unit,
) {
    Box(modifier = modifier) {
        // Reading mode shows only the reader, with no navigation or dock overlaid.
        if (reading) {
            reader(Modifier.fillMaxSize(), false)
        } else {
            // The Float inset becomes dp for content below, so 64f reads as 64.dp.
            CompositionLocalProvider(LocalMusicDockInset provides dockInset.dp) {
                ShellScreenContent(
                    screen = screen,
                    wide = wide,
                    panelTitle = panelTitle,
                )
            }
            // The chrome is drawn after the screen, so it sits on top of it.
            if (panelTitle == null && wide) {
                navigation(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 10.dp),
                    true
                )
                if (audioDock != null) {
                    // The 86.dp end padding keeps the dock clear of the end edge, where the
                    // navigation sits.
                    measuredDock(
                        Modifier
                            .align(Alignment.BottomEnd)
                            .padding(start = 10.dp, end = 86.dp, bottom = 7.dp)
                    )
                }
            } else if (panelTitle == null) {
                // On a narrow layout the dock and navigation share one bottom bar, inset 10.dp on
                // each side.
                ReaderBottomChrome(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(start = 10.dp, end = 10.dp, bottom = 7.dp),
                    showDock = audioDock != null,
                    dock = measuredDock,
                    navigation = navigation
                )
            }
        }
    }
}

/** The screen of the single pane; a split list is asked for only on a wide layout with no panel open. */
@Composable
private fun ShellScreenContent(screen: @Composable (Modifier, Boolean) -> Unit, wide: Boolean, panelTitle: String?) =
    screen(Modifier.fillMaxSize(), wide && panelTitle == null)
