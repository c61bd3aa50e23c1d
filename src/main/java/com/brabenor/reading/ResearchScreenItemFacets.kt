/*
 * Shows the group facets for the current section as a lazy-list item and writes the picked group
 * into the shared selectedGroup state.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.ResearchFacetsItem(section: String, language: String, groups: List<String>, group: String?, colors: ResearchColors, compact: Boolean, selectedGroup: MutableState<String?>) {
    // Journal sections label the facets by content type, and every other section by publication
    // status.
    val text = if (section == "journal") ResearchText.ContentType else ResearchText.PublicationStatus
    // Keying on section drops the facets' remembered state whenever the section changes.
    key(section) {
        // The setter lambda is remembered per selectedGroup, so recompositions hand ResearchFacets
        // the same callback instance.
        ResearchFacets(language, text, groups, group, colors, compact, remember(selectedGroup) { { selected: String? -> selectedGroup.value = selected } })
    }
}
