package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Hosts the reader navigation, passing the rail flag through as its side form. */
internal class NavigationLambda(
    private val language: String,
    private val tab: Destination,
    private val onTab: (Destination) -> Unit,
    private val collapsed: Boolean,
    private val onExpandNavigation: () -> Unit,
) {
    @Composable
    operator fun invoke(modifier: Modifier, rail: Boolean) {
        // Arguments are positional, so their order must match ReaderNavigation's parameters;
        // rail comes from the caller, separate from collapsed.
        ReaderNavigation(
            language,
            tab,
            onTab,
            collapsed,
            rail,
            onExpandNavigation,
            modifier,
        )
    }
}
