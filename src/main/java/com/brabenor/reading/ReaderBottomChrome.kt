package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Zero spacing keeps the controls flush against the player frame.
 */
private val MusicDockGap = 0.dp

@Composable
internal fun ReaderBottomChrome(
    modifier: Modifier,
    showBottomControls: Boolean,
    bottomControls: @Composable (Modifier) -> Unit,
    playerFrame: @Composable (Modifier, Boolean) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(MusicDockGap),
        horizontalAlignment = Alignment.End,
    ) {
        if (showBottomControls) bottomControls(Modifier)
        // Always composed and placed last, so the player frame stays at the bottom whether or not
        // controls show.
        playerFrame(Modifier, false)
    }
}
