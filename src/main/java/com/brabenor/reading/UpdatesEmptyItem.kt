/*
 * Renders the empty-state message as a lazy list item, offset from the item above by layoutGap.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UpdatesEmptyItem(
    private val language: String,
    private val colors: UpdatesColors,
    private val layoutGap: Float,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The scope is unused; layoutGap counts dp, so 16f gives 16.dp top padding.
        UpdatesEmpty(language, colors, modifier = Modifier.padding(top = layoutGap.dp))
    }
}
