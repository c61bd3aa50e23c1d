/*
 * Places the masthead in a lazy list, reading mastheadVisible here so this item recomposes when
 * that state flips.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Visibility needs both the state to be true and no selection; the emblem flag passes through
 * unchanged.
 */
@Composable
internal fun LazyItemScope.ResearchMastheadItem(language: String, compact: Boolean, showEmblem: Boolean, selectedId: String?, colors: ResearchColors, mastheadVisible: State<Boolean>) {
    // The masthead only shows while nothing is selected.
    ResearchMasthead(language, compact, showEmblem, mastheadVisible.value && selectedId == null, colors)
}
