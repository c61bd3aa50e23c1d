/*
 * Draws a horizontally scrolling row of category tabs, each showing a section label and a count
 * formatted for the given locale tag. The caller owns the selection. Tapping a tab only reports
 * its category through onSelect, and the styling and underline follow whatever value comes back as
 * selected. Each tab has its own bring-into-view requester, so the active tab scrolls into sight
 * when the selection changes. A divider at the bottom of the outer box runs under the whole rail.
 */
package com.brabenor.reading

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.util.Locale

@Composable
internal fun SavedCategoryRail(
    categories: List<String>,
    selected: String,
    allCount: Int,
    counts: Map<String, Int>,
    locale: String,
    onSelect: (String) -> Unit,
) {
    val palette = savedPalette()
    // The formatter is rebuilt only when the locale tag changes, not on every recomposition.
    val numberFormat = remember(locale) {
        NumberFormat.getIntegerInstance(Locale.forLanguageTag(locale))
    }
    Box(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 19.dp)
            .testTag("saved-categories"),
    ) {
        HorizontalDivider(
            Modifier.align(Alignment.BottomCenter),
            color = palette.line,
        )
        // selectableGroup groups the tabs for accessibility services, and horizontalScroll lets
        // the row grow wider than the screen.
        Row(
            Modifier
                .fillMaxWidth()
                .selectableGroup()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            categories.forEach { cat ->
                val isActive = selected == cat
                val bringIntoViewRequester = remember(cat) { BringIntoViewRequester() }

                // Scroll the selected tab into view.
                LaunchedEffect(isActive, bringIntoViewRequester) {
                    if (isActive) {
                        bringIntoViewRequester.bringIntoView()
                    }
                }

                // Remembering the lambda keeps the same instance while onSelect and cat stay the
                // same, so selectable receives a stable onClick.
                val onClick = remember(onSelect, cat) { { onSelect(cat) } }

                Box(
                    Modifier
                        .sizeIn(minWidth = 44.dp, minHeight = 44.dp)
                        .bringIntoViewRequester(bringIntoViewRequester)
                        .selectable(selected = isActive, role = Role.Tab, onClick = onClick)
                        .testTag("saved-category-$cat"),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        Text(
                            sectionName(cat, locale),
                            color = if (isActive) palette.ink else palette.prompt,
                            fontSize = 15.sp,
                            fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Medium,
                        )
                        // The "all" tab uses the separate total. Any other category missing from
                        // counts shows 0; for example, counts = {"news": 3} gives news 3 and sport
                        // 0.
                        val count = if (cat == "all") allCount else counts[cat] ?: 0
                        Text(
                            numberFormat.format(count),
                            color = palette.prompt,
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                    // The underline sits in a box matching the tab's size and is aligned to its
                    // bottom, so it spans the full tab width without changing the layout.
                    if (isActive) {
                        Box(Modifier.matchParentSize(), contentAlignment = Alignment.BottomCenter) {
                            HorizontalDivider(thickness = 2.dp, color = palette.favorite)
                        }
                    }
                }
            }
        }
    }
}
