/*
 * Renders a single-choice filter: a column holding a heading and a scrollable row of radio-style
 * options, one per facet plus an "all" option. Selection state is not kept here. The caller passes
 * the current value in `selected` and receives clicks through `onSelect`, so the highlight moves
 * only when the caller recomposes with a new value.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Heading plus a horizontally scrolling row of selectable facets; the leading null entry stands for "all".
@Composable
internal fun ResearchFacets(
    language: String,
    title: ResearchText,
    facets: List<String>,
    selected: String?,
    colors: ResearchColors,
    isSmall: Boolean,
    onSelect: (String?) -> Unit,
) {
    // Top padding drops from 22dp to 12dp when isSmall is true, and the test tag lets UI tests
    // find the whole filter.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (isSmall) 12.dp else 22.dp)
            .testTag("research-filter"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Heading semantics let screen readers jump to this label when navigating by headings.
        Text(
            text = title.inLanguage(language),
            color = colors.secondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.semantics { heading() },
        )
        // selectableGroup sits on the row that directly contains the selectable options, so
        // accessibility services treat them as one radio group. horizontalScroll keeps a long
        // facet list reachable instead of clipping it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectableGroup()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Because null is prepended, "all" always comes first: with facets ["a", "b"] the row
            // shows all, a, b.
            for (item in listOf<String?>(null) + facets) {
                // A null `selected` highlights the "all" entry, since null == null.
                val isSelected = item == selected
                // The 48dp minimum gives every option a touch target at least that large. Test
                // tags become research-facet-all for null and research-facet-<facet> for
                // everything else.
                Row(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 48.dp, minHeight = 48.dp)
                        .selectable(
                            selected = isSelected,
                            onClick = { onSelect(item) },
                            role = Role.RadioButton,
                        )
                        .testTag("research-facet-${item ?: "all"}"),
                    horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The 4dp dot is always laid out and is only transparent when unselected, so
                    // selecting an option does not shift its label.
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(if (isSelected) colors.action else Color.Transparent, CircleShape)
                    )
                    // Facet strings are shown as given, and only the "all" label is looked up by
                    // language.
                    Text(
                        text = item ?: UiText.ALL.inLanguage(language),
                        color = if (isSelected) colors.action else colors.secondary,
                        fontSize = 13.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                    )
                }
            }
        }
    }
}
