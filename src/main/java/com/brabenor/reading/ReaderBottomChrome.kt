package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Zero spacing keeps the dock flush against the navigation.
 */
private val MusicDockGap = 0.dp

@Composable
internal fun ReaderBottomChrome(
    modifier: Modifier,
    showDock: Boolean,
    dock: @Composable (Modifier) -> Unit,
    navigation: @Composable (Modifier, Boolean) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(MusicDockGap),
        horizontalAlignment = Alignment.End,
    ) {
        if (showDock) dock(Modifier)
        // Always composed and placed last, so the navigation stays at the bottom whether or not
        // the dock shows.
        navigation(Modifier, false)
    }
}
