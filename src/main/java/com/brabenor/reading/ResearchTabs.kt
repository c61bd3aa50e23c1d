/*
 * Draws a strip of research section tabs that scrolls sideways when the tabs overflow. Each entry
 * in researchSections becomes one tab that compares its key with selectedSection and passes that
 * key to onSectionSelected when clicked. The caller owns the selection: this composable only reads
 * selectedSection and reports clicks. The active tab gets heavier ink text and an underline in the
 * action color, and it scrolls itself into view whenever it becomes active.
 */
package com.brabenor.reading

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These keys set the tab order and also serve as the test tags and callback values; a
 * selectedSection not in this list leaves no tab active.
 */
private val researchSections = listOf("all", "journal", "papers", "books")

// Row of section tabs with a bottom divider; the selected tab is underlined.
@Composable
internal fun ResearchTabs(
    language: String,
    selectedSection: String,
    colors: ResearchColors,
    compact: Boolean,
    onSectionSelected: (String) -> Unit
) {
    // The label is resolved once per composition and becomes the row's content description.
    val sectionsLabel = ResearchText.Sections.inLanguage(language)
    Box(
        modifier = Modifier.fillMaxWidth().padding(top = if (compact) 12.dp else 22.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn before the row, so the tabs and the active underline paint over this baseline.
        HorizontalDivider(modifier = Modifier.align(Alignment.BottomCenter), color = colors.line)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectableGroup()
                .semantics(mergeDescendants = false) {
                    contentDescription = sectionsLabel
                }
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(if (compact) 16.dp else 24.dp),
            verticalAlignment = Alignment.Top
        ) {
            researchSections.forEach { section ->
                val active = section == selectedSection
                // Keep the active tab scrolled into view.
                val tabScrollTarget = remember { BringIntoViewRequester() }
                // Keyed on active, so the effect runs on first composition and on each change, but
                // scrolls only when the tab turns active.
                LaunchedEffect(active) { if (active) tabScrollTarget.bringIntoView() }
                // Tapping the already active tab still calls onSectionSelected, and a tab for
                // "papers" gets the test tag "category-papers".
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 48.dp, minHeight = 48.dp)
                        .selectable(selected = active, onClick = { onSectionSelected(section) }, role = Role.Tab)
                        .bringIntoViewRequester(tabScrollTarget)
                        .testTag("category-$section"),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = researchCategory(section, language),
                        fontSize = 15.sp,
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium,
                        color = if (active) colors.ink else colors.secondary,
                        maxLines = 1
                    )
                    // The overlay matches the tab's size so the 2dp underline sits along the tab's
                    // bottom edge.
                    if (active) {
                        Box(modifier = Modifier.matchParentSize(), contentAlignment = Alignment.BottomCenter) {
                            HorizontalDivider(thickness = 2.dp, color = colors.action)
                        }
                    }
                }
            }
        }
    }
}
