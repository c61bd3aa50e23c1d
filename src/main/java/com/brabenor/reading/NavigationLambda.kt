package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Hosts the reader navigation, passing the expanded flag through. */
internal class NavigationLambda(
    private val language: String,
    private val tab: Destination,
    private val onTab: (Destination) -> Unit,
    private val collapsed: Boolean,
    private val onExpandNavigation: () -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier, expanded: Boolean) {
        // Arguments are positional, so their order must match ReaderNavigation's parameters;
        // expanded comes from the caller, separate from collapsed.
        ReaderNavigation(
            language,
            tab,
            onTab,
            collapsed,
            expanded,
            onExpandNavigation,
            modifier,
        )
    }
}
