/*
 * Renders the header above the recent entries as a lazy list item. It is titled by the active
 * facet's label and shows how many recent entries there are.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UpdatesRecentHeaderItem(
    private val active: UpdatesFacet?,
    private val language: String,
    private val recent: List<Entry>,
    private val colors: UpdatesColors,
    private val layoutGap: Float,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // A null active facet falls back to the localized RECENT text. The count is the list size,
        // so an empty list passes 0.
        UpdatesIndexHeader(
            title = active?.label ?: UpdatesText.RECENT.inLanguage(language),
            count = recent.size,
            language = language,
            colors = colors,
            modifier = Modifier.padding(top = layoutGap.dp),
        )
    }
}
