/*
 * Renders the top item of the explore list: the masthead, then the search bar, with search state
 * and callbacks passed straight through.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

internal class ExploreMastheadItem(
    private val language: String,
    private val colors: ExploreColors,
    private val query: String,
    private val queryChanged: (String) -> Unit,
    private val focusRequester: FocusRequester,
    private val focusSearch: Boolean,
    private val onSearchFocused: () -> Unit,
    private val focus: FocusManager,
    private val onScan: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { Column {
        ExploreMasthead(language, colors)
        // Remembered per focus and onScan, so the search bar keeps the same lambda across
        // recompositions; clearing focus first takes it off the search field before the scan
        // starts.
        val onScanClick = remember(focus, onScan) {
            { focus.clearFocus(); onScan() }
        }
        ExploreSearchBar(query, queryChanged, language, colors, focusRequester, focusSearch, onSearchFocused, onScanClick)
    } }
}
