/*
 * Renders the heading above the entry index, showing its localized title and how many entries it
 * holds. The top gap depends on whether a featured lead entry sits above it and on compact layout.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ResearchIndexHeaderItem(
    private val indexTitle: ResearchText,
    private val language: String,
    private val index: List<Entry>,
    private val colors: ResearchColors,
    private val lead: Entry?,
    private val compact: Boolean
) {
    @Composable
    fun invoke(
        scope: LazyItemScope
    ) {
        // The count is index.size, so an empty index shows zero.
        ResearchIndexHeading(
            title = indexTitle.inLanguage(language),
            count = index.size,
            languageTag = language,
            colors = colors,
            modifier = Modifier.padding(
                top = if (lead != null) 28.dp else {
                    // A lead gives 28 dp; without one, compact gives 12 dp and regular 21 dp.
                    if (compact) 12.dp else 21.dp
                }
            )
        )
    }
}
