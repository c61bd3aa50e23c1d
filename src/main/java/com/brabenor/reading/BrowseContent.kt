/*
 * Draws a browse header: a title, an optional scrollable row of section chips, an optional row of
 * facet filter chips, a result count and a divider. The caller owns both selections. A chosen
 * section is only reported through onSection. The facet choice is written straight into
 * filterState, where null means no facet filter.
 */
package com.brabenor.reading

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.BrowseContent(
    compact: Boolean,
    title: String,
    sections: List<String>,
    facets: Map<String, String>,
    language: String,
    results: List<Entry>,
    section: String,
    onSection: (String) -> Unit,
    filterState: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The compact flag only decides whether the title goes through SectionTitle or PageTitle.
        if (compact) SectionTitle(title) else PageTitle(title)
        // The section row appears only when there are at least two sections, so with zero or one
        // there is nothing to switch between.
        if (sections.size > 1) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A chip is selected when its item equals section, so duplicate entries in
                // sections would all show as selected.
                for (item in sections) {
                    FilterChip(
                        selected = item == section,
                        onClick = { onSection(item) },
                        label = { Text(sectionName(item, language)) },
                        shape = RoundedCornerShape(24.dp),
                    )
                }
            }
        }
        if (facets.isNotEmpty()) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This leading chip is selected exactly when filterState is null, and tapping it
                // clears the filter.
                FilterChip(filterState.value == null, { filterState.value = null }, { Text(UiText.ALL.inLanguage(language)) }, shape = RoundedCornerShape(24.dp))
                for ((key, name) in facets) {
                    // Only the key "reading" gets a localized label from UiText; every other facet
                    // shows its map value as given.
                    val label = if (key == "reading") UiText.READING_CATEGORY.inLanguage(language) else name
                    // The stored filter value is the facet key, not its display name.
                    FilterChip(filterState.value == key, { filterState.value = key }, { Text(label) }, shape = RoundedCornerShape(24.dp))
                }
            }
        }
        // The count is results.size passed into the localized text, so three entries format
        // RESULT_COUNT with 3.
        Text(UiText.RESULT_COUNT.inLanguage(language, results.size), Modifier.padding(bottom = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        HorizontalDivider()
    }
}
