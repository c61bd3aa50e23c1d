/*
 * Renders the empty-state message for the list, passing language and section to ResearchEmpty and
 * choosing its top padding from the compact flag.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ResearchEmptyItem(
    private val language: String,
    private val section: String,
    private val colors: ResearchColors,
    private val compact: Boolean
) {
    @Composable
    fun invoke(
        scope: LazyItemScope
    ) {
        // Compact layout gets 12 dp of top padding and regular gets 21 dp.
        ResearchEmpty(
            language = language,
            category = section,
            colors = colors,
            modifier = Modifier.padding(top = if (compact) 12.dp else 21.dp)
        )
    }
}
