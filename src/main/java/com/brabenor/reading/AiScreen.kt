/*
 * The AI tab keeps entries whose section is "skills", newest first, and splits them by id prefix
 * into catalog entries and release notes. In catalog mode a stage facet narrows the list, and the
 * unfiltered catalog promotes its newest entry to a featured lead. In releases mode the month keys
 * of the rows are collected instead. The mode and facet live in saveable state, and
 * AiScreenContent receives the derived lists together with the setters that the rail composables
 * below call. The heading, empty-state and row wrappers at the end pass the dark flag on to the
 * research colour set.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The AI tab: skills catalog by stage, or release notes ("skills:update:<slug>") grouped by month.
// Rows, index heading and empty state reuse the research pieces, whose colours are the same.
@Composable
fun AiScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    selectedId: String?,
    portable: PortableOffline,
    onOpen: (Entry) -> Unit,
    onTabBar: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    savedIds: Set<String> = emptySet(),
    onToggleSaved: (Entry) -> Unit = {},
) {
    // The colour set is rebuilt only when the dark flag changes, not on every recomposition.
    val colors = remember(dark) { AiColors(dark) }
    // Not keyed on anything, so the chosen mode survives both configuration changes and a language
    // switch.
    val showsReleases = rememberSaveable { mutableStateOf(false) }
    // Keyed on language, so switching language resets the facet to "all".
    val filter = rememberSaveable(language) { mutableStateOf("all") }
    // Maps each stage key to its label in the current language. These keys are what the facet rail
    // offers and what aiStage tests against.
    val groups = remember(language) { aiStages(language) }
    // Sorts by comparing the date strings, so the newest entry comes first only when the dates
    // share a format that orders as text.
    val skills = remember(entries) { entries.filter { it.section == "skills" }.sortedByDescending { it.date } }
    val releases = showsReleases.value
    // A saved facet that is no longer a stage key of the current groups falls back to "all" rather
    // than producing an empty list.
    val activeGroup = filter.value.takeIf { it in groups } ?: "all"
    // The prefix test must equal the mode. Release-note ids therefore appear only in releases
    // mode, and every other skill appears only in the catalog. The stage filter applies only in
    // the catalog when a facet other than "all" is chosen.
    val listed = skills.filter { it.id.startsWith("skills:update:") == releases && (releases || activeGroup == "all" || aiStage(it, groups) == activeGroup) }
    // The lead exists only in the unfiltered catalog, where it is the newest listed entry. It is
    // null for an empty list.
    val lead = if (releases || activeGroup != "all") null else listed.firstOrNull()
    // The lead is dropped so it is not shown twice. With a null lead no id matches, so index
    // equals listed.
    val index = listed.filter { it.id != lead?.id }
    // A month key is the first seven characters of each date. Dates shorter than seven characters
    // are dropped, and the set has no defined order.
    val months = if (releases) index.map { it.date.take(7) }.filter { it.length == 7 }.toSet() else emptySet()
    val listState = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the top flag flips, not on every scroll
    // offset change.
    val atTop = remember(listState) { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    val chrome = Modifier.readerScrollChrome(listState, 2, onTabBar)
    BoxWithConstraints(modifier, contentAlignment = Alignment.TopCenter) {
        // AiScreenContent returns a function applied to the BoxWithConstraints scope. It gets the
        // dock inset from LocalMusicDockInset, which AdaptiveShell provides in its sidebar layout,
        // and a horizontal padding of 14dp when compact or 22dp otherwise.
        AiScreenContent(compact, chrome, listState, LocalMusicDockInset.current, if (compact) 14.dp else 22.dp, language, atTop, selectedId, colors, showsReleases, onTabBar,
            groups, activeGroup, filter, lead, portable, savedIds, onToggleSaved, onOpen, index, months)(this)
    }
}

// An entry's stage is its category id when that names a stage, else "other".
internal fun aiStage(entry: Entry, groups: Map<String, String>): String = entry.categoryId.takeIf { it in groups } ?: "other"

@Composable
internal fun AiMasthead(language: String, compact: Boolean, showEmblem: Boolean, visible: Boolean, colors: AiColors) {
    // Compact mode tightens the top padding and the spacing and, further down, hides the
    // introduction paragraph.
    Column(Modifier.fillMaxWidth().padding(top = if (compact) 4.dp else 15.dp).testTag("ai-masthead"), verticalArrangement = Arrangement.spacedBy(if (compact) 5.dp else 12.dp)) {
        Text("W.Y.  /  " + AiText.Library.inLanguage(language), color = colors.action, fontSize = 11.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Medium, letterSpacing = 1.3.sp)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 7.dp)) {
                // Marked as a semantic heading so accessibility services can jump to it. Its size
                // drops from 49sp to 33sp in compact mode.
                Text(UiText.SKILLS.inLanguage(language), color = colors.ink, fontWeight = FontWeight.SemiBold, fontSize = if (compact) 33.sp else 49.sp, lineHeight = if (compact) 38.sp else 54.sp, letterSpacing = (-1.7).sp, modifier = Modifier.semantics { heading() })
                Text(AiText.Focus.inLanguage(language), color = colors.cardInk, fontSize = 15.sp, fontWeight = FontWeight.Medium, lineHeight = 20.sp)
            }
            // The emblem is optional. The visible flag is passed through unchanged.
            if (showEmblem) ResearchEmblem(colors.action, colors.line, visible, Modifier.size(108.dp, 76.dp))
        }
        if (!compact) Text(AiText.Introduction.inLanguage(language), color = colors.secondary, fontSize = 13.sp, lineHeight = 19.sp)
    }
}

/**
 * Two mutually exclusive tabs. onSelect receives true for release notes and false for the catalog.
 */
@Composable
internal fun AiModeRail(language: String, showsReleases: Boolean, colors: AiColors, modifier: Modifier, onSelect: (Boolean) -> Unit) {
    Row(modifier.fillMaxWidth().selectableGroup(), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        for ((releases, text) in listOf(false to AiText.Catalog, true to AiText.Releases)) {
            val active = releases == showsReleases
            // Each tab gets a 48dp minimum touch target and the Tab role inside the selectable
            // group.
            Box(Modifier.defaultMinSize(minWidth = 48.dp, minHeight = 48.dp).selectable(active, onClick = { onSelect(releases) }, role = Role.Tab)
                .testTag(if (releases) "ai-mode-releases" else "ai-mode-catalog"), contentAlignment = Alignment.Center) {
                Text(text.inLanguage(language), fontSize = 15.sp, fontWeight = if (active) FontWeight.SemiBold else FontWeight.Medium, color = if (active) colors.ink else colors.secondary, maxLines = 1)
                // The active underline is a 2dp divider pinned to the bottom of a box that matches
                // the tab's size, so it spans the tab's width.
                if (active) Box(Modifier.matchParentSize(), contentAlignment = Alignment.BottomCenter) { HorizontalDivider(thickness = 2.dp, color = colors.action) }
            }
        }
    }
}

@Composable
internal fun AiFacetRail(language: String, groups: Map<String, String>, activeGroup: String, colors: AiColors, onSelect: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(top = 12.dp).testTag("ai-filter")) {
        Text(AiText.Categories.inLanguage(language), color = colors.secondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.semantics { heading() })
        Row(Modifier.fillMaxWidth().selectableGroup().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // "all" is always first, followed by the stage keys in the map's iteration order. The
            // key, not the label, goes to onSelect.
            for ((key, label) in listOf("all" to UiText.ALL.inLanguage(language)) + groups.toList()) {
                val selected = key == activeGroup
                Row(Modifier.defaultMinSize(minWidth = 48.dp, minHeight = 48.dp).selectable(selected, onClick = { onSelect(key) }, role = Role.RadioButton).testTag("ai-facet-$key"),
                    horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
                    // Unselected facets keep a transparent dot, so selecting one does not shift
                    // the labels sideways.
                    Box(Modifier.size(4.dp).background(if (selected) colors.action else Color.Transparent, CircleShape))
                    Text(label, color = if (selected) colors.action else colors.secondary, fontSize = 13.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium)
                }
            }
        }
    }
}

/**
 * Delegates to the research heading with a 21dp top gap, building the research colours from the
 * same dark flag.
 */
@Composable
internal fun AiIndexHeading(title: String, count: Int, language: String, colors: AiColors) =
    ResearchIndexHeading(title, count, language, ResearchColors(colors.dark), Modifier.padding(top = 21.dp))

/**
 * The empty state is the research one, given "skills" as its section and the same 21dp top gap.
 */
@Composable
internal fun AiEmpty(language: String, colors: AiColors) =
    ResearchEmpty(language, "skills", ResearchColors(colors.dark), Modifier.padding(top = 21.dp))

// showMeta marks the featured row; the row toggles the bookmark from its long-press menu.
@Composable
internal fun AiEntryRow(entry: Entry, language: String, colors: AiColors, portable: PortableOffline, showMeta: Boolean, compact: Boolean, active: Boolean, largeText: Boolean,
    bookmarked: Boolean, onToggleBookmark: (Entry) -> Unit, onClick: () -> Unit) =
    ResearchRow(entry, language, ResearchColors(colors.dark), portable, null, showMeta, compact, active, largeText, bookmarked, onToggleBookmark, onClick)
