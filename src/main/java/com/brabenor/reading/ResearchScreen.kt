/*
 * Builds the research index screen. It filters and orders entries for the current section and
 * derives sorted category groups for the journal and papers sections. In the wide "all" view it
 * pulls one journal entry out as a featured item. It then passes the remaining cards, the
 * selection state and the scroll state to ResearchScreenBoxContent for layout. Figure covers start
 * as null and arrive later from a background load. Switching section resets scroll and hides the
 * tab bar before the caller is told.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.Collator
import java.util.Locale

/**
 * Only these sections feed the "all" view; entries from any other section never appear there.
 */
private val researchSections = listOf("all", "journal", "papers", "books")

/**
 * Journal and papers use fixed ResearchText labels; every other section, "all" included, falls
 * back to sectionName.
 */
internal fun researchCategory(section: String, language: String): String = when (section) {
    "journal" -> ResearchText.ThinkTank.inLanguage(language)
    "papers" -> ResearchText.Paper.inLanguage(language)
    else -> sectionName(section, language)
}
/**
 * Uses category, or version when category is blank; an entry with both blank yields a blank key,
 * which the group list later drops.
 */
private fun researchGroup(entry: Entry): String = entry.category.ifBlank { entry.version }
internal val Entry.hasStakeholderJacket: Boolean
    get() = id == "books:stakeholder-capital" || legacyId == "stakeholder-capital"
@Composable
fun ResearchScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    section: String,
    selectedId: String?,
    portable: PortableOffline,
    onSection: (String) -> Unit,
    onOpen: (Entry) -> Unit,
    onTabBar: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    savedIds: Set<String> = emptySet(),
    onToggleSaved: (Entry) -> Unit = {},
) {
    val colors = remember(dark) { ResearchColors(dark) }
    // Load the figure covers off the main thread.
    val context = LocalContext.current
    // Stays null until the IO load finishes, and loads again if the context changes.
    val covers = produceState<ResearchFigureCovers?>(initialValue = null, context) {
        value = withContext(Dispatchers.IO) { loadResearchFigureCovers(context) }
    }
    // Keyed on section and language, so changing either clears the chosen group; it survives
    // configuration changes.
    val selectedGroup = rememberSaveable(section, language) { mutableStateOf<String?>(null) }
    val sectionEntries = remember(entries, section) {
        // "all" is sorted newest first by date; a single section keeps the input order.
        if (section == "all") entries.filter { it.section in researchSections }.sortedByDescending { it.date }
        else entries.filter { it.section == section }
    }
    val groups = remember(sectionEntries, section, language) {
        if (section != "journal" && section != "papers") emptyList() else {
            // Sorts group names by the current language's rules rather than by raw character
            // codes.
            val collator = Collator.getInstance(Locale.forLanguageTag(language))
            sectionEntries.map(::researchGroup).filter(String::isNotBlank).distinct().sortedWith(collator)
        }
    }
    // A saved group that is no longer among the current groups counts as no filter.
    val activeGroup = selectedGroup.value?.takeIf { it in groups }
    val featured = remember(sectionEntries, section, compact) {
        // The featured entry is the first journal entry in date order, shown only in the
        // non-compact "all" view.
        if (section == "all" && !compact) sectionEntries.firstOrNull { it.section == "journal" } else null
    }
    val cardEntries = remember(sectionEntries, activeGroup, featured) {
        // Excludes the featured entry so it is not shown twice; with no active group, every other
        // entry passes.
        sectionEntries.filter { entry -> entry.id != featured?.id && (activeGroup == null || researchGroup(entry) == activeGroup) }
    }
    val title = when (section) {
        "journal" -> ResearchText.Journal; "papers" -> ResearchText.Papers; "books" -> ResearchText.Bookshelf; else -> ResearchText.Index
    }
    val listState = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the at-top flag flips, not on every scroll.
    val atTop = remember(listState) { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    val selectSection: (String) -> Unit = remember(listState, section, onTabBar, onSection) { { next ->
        if (next != section) { listState.requestScrollToItem(0); onTabBar(false); onSection(next) }
    } }
    val chromeModifier = Modifier.readerScrollChrome(listState, 2, onTabBar)
    val dockInset = LocalMusicDockInset.current
    val fontScale = LocalDensity.current.fontScale

    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        ResearchScreenBoxContent(fontScale, compact, chromeModifier, listState, dockInset.value, language, atTop, selectedId, colors, section, selectSection,
            groups, activeGroup, selectedGroup, featured, portable, covers, savedIds, onToggleSaved, onOpen, cardEntries, title)(this)
    }
}
