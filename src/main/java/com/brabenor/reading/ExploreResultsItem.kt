/*
 * Renders the results header of the explore list: a count heading and, when enabled, a row of
 * section filters whose current choice is read from filterState.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExploreResultsItem(
    private val visible: List<Entry>,
    private val showSections: Boolean,
    private val language: String,
    private val colors: ExploreColors,
    private val filterSections: List<String>,
    private val selectFilter: (String) -> Unit,
    private val filterState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // With no visible entries but sections shown, the heading still appears and reports a
        // count of zero.
        if (visible.isNotEmpty() || showSections) ExploreResultHeading(visible.size, language, colors)
        if (showSections) {
            ExploreResultSections(
                listOf("all") + filterSections,
                filterState.value,
                language,
                colors,
                selectFilter,
            )
        }
    }
}
