/*
 * Shows a localized no-match message in a lazy list item and, only while a filter is set, a button
 * that clears the filter.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class BrowseNoMatchItem(
    private val language: String,
    private val filter: MutableState<String?>
) {
    @Composable
    @JvmName("invoke")
    fun LazyItemScope.Content() {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(UiText.NO_MATCH.inLanguage(language))
            // Offer to clear the active filter when one is set
            if (filter.value != null) {
                // The lambda is remembered per filter state. Setting the value to null also
                // removes this button on the next recomposition, because the condition above reads
                // the same state.
                TextButton(onClick = remember(filter) { { filter.value = null } }) {
                    BrowseAllLabel(language)
                }
            }
        }
    }
}
