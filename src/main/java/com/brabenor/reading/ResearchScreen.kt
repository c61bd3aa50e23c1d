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

private val researchSections = listOf("all", "journal", "papers", "books")

private fun researchCategory(section: String, language: String): String = when (section) {
    "journal" -> ResearchText.ThinkTank.inLanguage(language)
    "papers" -> ResearchText.Paper.inLanguage(language)
    else -> sectionName(section, language)
}
/**
 * Entries without a category are grouped by their version instead.
 */
private fun researchGroup(entry: Entry): String = entry.category.ifBlank { entry.version }
private val Entry.hasStakeholderJacket: Boolean
    get() = id == "books:stakeholder-capital" || legacyId == "stakeholder-capital"
@Composable
fun ResearchScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    section: String,
    query: String?,
    portable: PortableOffline,
    onSection: (String) -> Unit,
    onOpen: (Entry) -> Unit,
    onTabBar: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    hideFeatured: Boolean = false,
    hiddenIds: Set<String> = emptySet(),
    onEntryAction: ((Entry) -> Unit)? = null,
) {
    val colors = remember(dark) { ResearchColors(dark) }
    // Load the figure covers off the main thread.
    val context = LocalContext.current
    // Covers stay null until loading finishes, and loading runs again whenever the context
    // changes.
    val covers by produceState<ResearchFigureCovers?>(initialValue = null, context) {
        value = withContext(Dispatchers.IO) { loadFigureCovers(context) }
    }
    // Keyed on section and language, so switching either one clears the chosen category chip,
    // while rotation or process restore keeps it.
    var selectedGroup by rememberSaveable(section, language) { mutableStateOf<String?>(null) }
    val sectionEntries = remember(entries, section) {
        // Only "all" is re-sorted, newest first; single sections keep the order they arrive in.
        if (section == "all") entries.filter { it.section in researchSections }.sortedByDescending { it.date }
        else entries.filter { it.section == section }
    }
    val groups = remember(sectionEntries, section, language) {
        if (section != "journal" && section != "papers") emptyList() else {
            val collator = Collator.getInstance(Locale.forLanguageTag(language))
            // Blank groups are dropped and duplicates removed, then names are ordered by the
            // reader's language (for example pinyin-aware ordering for zh).
            sectionEntries.map(::researchGroup).filter(String::isNotBlank).distinct().sortedWith(collator)
        }
    }
    // A saved group that is no longer among the current groups (for example after the entries
    // change) is ignored, so the list falls back to every entry instead of showing nothing.
    val activeGroup = selectedGroup?.takeIf { it in groups }
    val featured = remember(sectionEntries, section, hideFeatured) {
        // Because "all" is sorted newest first, this picks the latest journal entry.
        if (section == "all" && !hideFeatured) sectionEntries.firstOrNull { it.section == "journal" } else null
    }
    val cardEntries = remember(sectionEntries, activeGroup, featured) {
        // The featured entry is left out so it does not appear twice; with no featured entry the
        // id check matches nothing and only the group filter applies.
        sectionEntries.filter { entry -> entry.id != featured?.id && (activeGroup == null || researchGroup(entry) == activeGroup) }
    }
    val title = when (section) {
        "journal" -> ResearchText.Journal; "papers" -> ResearchText.Papers; "books" -> ResearchText.Bookshelf; else -> ResearchText.Index
    }
    val listState = rememberLazyListState()
    // Derived so scrolling only recomposes when the top flag actually flips.
    val atTop by remember(listState) { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    // Re-selecting the current section does nothing; otherwise the list jumps to the top and the
    // tab bar is hidden before the section changes.
    val selectSection: (String) -> Unit = remember(listState, section, onTabBar, onSection) { { next ->
        if (next != section) { listState.requestScrollToItem(0); onTabBar(false); onSection(next) }
    } }
    val chromeModifier = Modifier.readerScrollChrome(listState, 2, onTabBar)
    val navigationBottom = LocalMusicDockInset.current
    val viewportScale = LocalDensity.current.fontScale

    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        @Composable
        fun ResearchScreenBody() { val wide = maxWidth > WideBreakpoint; val horizontalPadding = readerHorizontalPadding()
            LazyColumn(modifier = remember(wide, horizontalPadding, viewportScale, hideFeatured) { chromeModifier.fillMaxSize().bottomNavigationContentPadding(baseBottom = 18.dp, selectionBar = false) },
                state = listState, contentPadding = PaddingValues(horizontal = horizontalPadding, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                item("scroll-top") { ScrollTopAnchor(listState) }
                item { ArticleHeader(language, colors, atTop, wide, query, showDisclaimer = false) }
                item { SectionBar(section, language, colors, onSection = selectSection) }
                // "All" shows the featured entry; journal and papers sections show category chips.
                if (section in listOf("journal", "papers") && groups.isNotEmpty()) item { CategoryBar(groups, activeGroup, language, colors) { selectedGroup = it } }
                if (section == "all" && featured != null) item { FeaturedCard(featured, portable, language, colors, covers, onOpen) }
                if (section == "all" && cardEntries.isNotEmpty() && !hideFeatured) item { SectionTitle(researchCategory(section, language), colors, trailing = if (language == "zh") "共 " + cardEntries.size + " 条" else null) }
                if (cardEntries.isEmpty()) item { Text(EmptyState, Modifier.padding(horizontal = 8.dp, vertical = 28.dp), color = colors.muted, style = MaterialTheme.typography.bodyMedium) }
                else items(cardEntries, key = { it.id }) { entry -> ResearchCard(entry, portable, language, colors, Modifier, covers, onEntryAction?.takeIf { entry.section != "all" && entry.id !in hiddenIds }) { onOpen(entry) } }
                item(researchTerminalKey(section = section, entries = cardEntries, featured = featured == null)) { researchTerminalMark(if (language == "zh") ResearchText.TheLatestScrollEnd.zh else ResearchText.TheLatestScrollEnd.en, colors) }
            }
        }
        ResearchScreenBody()
    }
}
