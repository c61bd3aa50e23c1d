/*
 * Builds the Discover tab as one lazy list: search and settings buttons, the profile heading, the
 * music card, an optional continue-reading row, the collections, the featured and recent feeds,
 * and the deduplicated services and solutions links. The feed holds only entry ids, which are
 * resolved against the catalog passed in. Each part of the list is a separate keyed item, so its
 * scroll position and state follow the content. The same list state goes to both the scroll chrome
 * and the profile heading.
 */
package com.brabenor.reading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The Discover tab: search and settings, the profile card, the music card, continue reading, the
// collections, then the feed's featured and recent entries (ids looked up in the catalog) and its
// services and solutions links.
@Composable
fun DiscoverScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    discovery: DiscoveryFeed?,
    music: ReaderMusic,
    portable: PortableOffline,
    resumeEntry: Entry?,
    onResume: (Entry) -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
    onMusic: () -> Unit,
    onAbout: () -> Unit,
    onOpen: (Entry) -> Unit,
    onSection: (String) -> Unit,
    onLink: (String) -> Unit,
    onTabBar: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    savedIds: Set<String> = emptySet(),
    onToggleSaved: (Entry) -> Unit = {},
) {
    // One list state is shared by the LazyColumn, readerScrollChrome and DiscoverProfile, so all
    // three follow the same scroll position.
    val listState = rememberLazyListState()
    // associateBy keeps the last entry when two entries share an id.
    val byId = remember(entries) { entries.associateBy(Entry::id) }
    // Feed ids not found in the catalog are dropped, and a null feed gives an empty list. For
    // example, ids a, x, b with x missing give entries a and b.
    val featured = remember(byId, discovery) { discovery?.featured.orEmpty().mapNotNull(byId::get) }
    val recent = remember(byId, discovery) { discovery?.recent.orEmpty().mapNotNull(byId::get) }
    // distinctBy keeps the first route for each url, so a service wins over a solution with the
    // same url. This also keeps the "link:" item keys unique, which LazyColumn requires.
    val links = discovery?.let { (it.services + it.solutions).distinctBy(PublishedRoute::url) }.orEmpty()
    // widthIn caps the list at 640 dp, and TopCenter centres it on wider screens.
    Box(modifier, contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            Modifier.widthIn(max = 640.dp).fillMaxSize().readerScrollChrome(listState, 2, onTabBar).testTag("discover-scroll"),
            listState,
            PaddingValues(start = 18.dp, top = 8.dp, end = 18.dp, bottom = 95.dp + LocalMusicDockInset.current),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            item(key = "tools") {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    IconButton(onSearch, Modifier.testTag("discover-search")) { Icon(ReaderGlyph.Search.icon, UiText.EXPLORE.inLanguage(language)) }
                    IconButton(onSettings, Modifier.testTag("discover-settings")) { Icon(Icons.Filled.Settings, UiText.SETTINGS.inLanguage(language)) }
                }
            }
            item(key = "heading") { DiscoverProfile(language, listState, onAbout) }
            item(key = "music") { DiscoverMusicCard(music, language, onMusic) }
            // The continue row exists only while there is an entry to resume.
            resumeEntry?.let { entry ->
                item(key = "continue") {
                    Column(Modifier.fillMaxWidth().clickable(role = Role.Button) { onResume(entry) }.testTag("discover-continue"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(ExploreCopy.ContinueReading.text(language), color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        DiscoverLatestCopy(entry, language, showKicker = true)
                    }
                }
            }
            // Collections come before the numbered feed sections and are built from the full
            // catalog.
            discoverCollections(entries, language, portable, onOpen, onSection, onLink)
            // The key prefix keeps item keys distinct when the same entry appears in both featured
            // and recent.
            discoverFeed("featured", UiText.SELECTED_READING.inLanguage(language), "04", featured, language, savedIds, onToggleSaved, onOpen)
            discoverFeed("recent", ExploreCopy.Recent.text(language), "05", recent, language, savedIds, onToggleSaved, onOpen)
            // With no links, the services heading is left out as well.
            if (links.isNotEmpty()) {
                item(key = "services") { DiscoverSectionHeading(PortableCopy.SERVICES.text(language), "06", Modifier.testTag("discover-section-services")) }
                items(links, key = { "link:" + it.url }) { route ->
                    Row(Modifier.fillMaxWidth().clickable(role = Role.Button) { onLink(route.url) }.padding(vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(route.title, Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        Chevron()
                    }
                }
            }
        }
    }
}

private fun LazyListScope.discoverFeed(key: String, title: String, index: String, list: List<Entry>, language: String, savedIds: Set<String>, onToggleSaved: (Entry) -> Unit, onOpen: (Entry) -> Unit) {
    // An empty feed adds neither a heading nor rows.
    if (list.isEmpty()) return
    item(key = key) { DiscoverSectionHeading(title, index, Modifier.testTag("discover-section-$key")) }
    // The position counts from 0 within this feed only, and the row's saved flag comes from
    // membership in savedIds.
    itemsIndexed(list, key = { _, entry -> "$key:${entry.id}" }) { position, entry ->
        WithEntryActions(entry, language, entry.id in savedIds, onToggleSaved, { onOpen(entry) }) { actions ->
            FeaturedRowContent(position, entry, language, actions)
        }
    }
}

// Section name and date over the title and summary of a feed entry.
@Composable
internal fun DiscoverLatestCopy(entry: Entry, language: String, showKicker: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Blank parts are filtered out before joining, so a missing section or date leaves no
        // stray separator. take(10) keeps at most the first ten characters of the date.
        if (showKicker) Text(listOf(sectionName(entry.section, language), entry.date.take(10)).filter(String::isNotBlank).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        Text(entry.title, fontSize = 15.sp, lineHeight = 20.sp, fontWeight = FontWeight.SemiBold, maxLines = 3, overflow = TextOverflow.Ellipsis)
        // A blank summary adds no empty line under the title.
        if (entry.summary.isNotBlank()) Text(entry.summary, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
