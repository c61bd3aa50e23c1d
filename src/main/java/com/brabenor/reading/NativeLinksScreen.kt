/*
 * Shows the link directory for one language in a single scrolling list. NativeLinksScreen loads
 * sections from the local copy on an IO thread, then asks DirectoryFeed for a fresh copy. It keeps
 * the sections, the refresh flags, the search text and the chosen category in Compose state. On
 * every recomposition it filters the sections by category and query and emits keyed LazyColumn
 * items: the masthead, then the controls, then one of loading, empty, or the index with grouped
 * link rows. The helper composables get their data and callbacks as parameters and hold no list
 * state of their own.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URI
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Links panel: the navigation directory from the cache or the bundled asset, refreshed from
 * the feed once per language. Search and a category narrow it; a link opens through onOpen.
 */
@Composable
internal fun NativeLinksScreen(language: String, onOpen: (String) -> Unit, onBack: () -> Unit, modifier: Modifier) {
    val context = LocalContext.current
    // Picks the dark palette when the background luminance is below 0.5; a near-black background
    // gives true.
    val colors = NavigationColors(MaterialTheme.colorScheme.background.luminance() < 0.5f)
    // Keyed on language, so a language switch puts sections back to null and shows Loading until
    // the local load finishes. Null means not loaded yet, which is not the same as an empty list.
    val sections = remember(language) { mutableStateOf<List<DirectorySection>?>(null) }
    val refreshing = remember(language) { mutableStateOf(false) }
    val refreshFailed = remember(language) { mutableStateOf(false) }
    // The query is saveable and not keyed on language, so the search text survives both a language
    // switch and a configuration change. The category resets to "all" when the language changes.
    val query = rememberSaveable { mutableStateOf("") }
    val category = rememberSaveable(language) { mutableStateOf("all") }
    // Restarts, cancelling the previous run, whenever the language changes. The local sections
    // appear before the refresh is awaited. If refresh returns null, the local sections stay and
    // refreshFailed is set; nothing in this effect clears it again.
    LaunchedEffect(language) {
        sections.value = withContext(Dispatchers.IO) { DirectoryFeed.local(context, language) }
        refreshing.value = true
        val fresh = DirectoryFeed.refresh(context, language)
        refreshing.value = false
        if (fresh != null) sections.value = fresh else refreshFailed.value = true
    }
    val locale = Locale.forLanguageTag(language)
    val countFormat = remember(locale) { NumberFormat.getIntegerInstance(locale) }
    // Pads to two digits, so section 3 prints as "03" and section 12 as "12", in the locale's
    // digits.
    val indexFormat = remember(locale) { NumberFormat.getIntegerInstance(locale).apply { minimumIntegerDigits = 2 } }
    // For example, 1234 in English gives "1,234" followed by the localized Items word.
    val resultCount: (Int) -> String = { "${countFormat.format(it)} ${NavigationCopy.Items.text(language)}" }
    val select: (String) -> Unit = { category.value = it }
    // The "all" sentinel becomes a null category, which means no category filter. Unloaded
    // sections filter as an empty list. Filtering is not remembered and reruns on each
    // recomposition.
    val results = filterDirectorySections(sections.value.orEmpty(), category.value.takeIf { it != "all" }, query.value)
    // A query that readerSearchTerms reduces to blank counts as no query, so spaces alone keep the
    // unfiltered view.
    val hasQuery = readerSearchTerms(query.value).isNotBlank()
    Box(modifier.fillMaxSize().background(colors.paper).testTag("navigation"), contentAlignment = Alignment.TopCenter) {
        // The width is capped at 760dp, and the Box's TopCenter alignment centres the column on
        // wide screens.
        LazyColumn(Modifier.widthIn(max = 760.dp).fillMaxSize(), contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 48.dp)) {
            item(key = "navigation-masthead") {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    IconButton(onBack, Modifier.testTag("navigation-back")) { Icon(Icons.AutoMirrored.Filled.ArrowBack, UiText.BACK.inLanguage(language), tint = colors.ink) }
                    Text(NavigationCopy.Index.text(language), color = colors.prompt, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                    Text(NavigationCopy.Title.text(language), Modifier.semantics { heading() }, colors.ink, 40.sp, fontWeight = FontWeight.SemiBold)
                    Text(NavigationCopy.Focus.text(language), color = colors.cardInk, fontSize = 15.sp)
                    Text(NavigationCopy.Introduction.text(language), color = colors.prompt, fontSize = 13.sp)
                }
            }
            // Passes the MutableState holders themselves, so the controls item can read and write
            // the query, the category and the refresh flags.
            item(key = "navigation-controls") { with(NativeLinksColumnItem(query, language, colors, select, refreshFailed, refreshing, sections, category)) { content() } }
            when {
                // Null is checked before empty, so an unloaded directory shows the spinner and not
                // the empty message.
                sections.value == null -> item(key = "navigation-loading") { Loading() }
                // The empty item gets the sections so it can tell "nothing loaded" apart from
                // "nothing matches".
                results.isEmpty() -> item(key = "navigation-empty") { with(NavigationEmptyItem(language, colors, sections)) { content() } }
                else -> {
                    // The section index appears only in the unfiltered view: no query and category
                    // "all".
                    if (!hasQuery && category.value == "all") item(key = "navigation-index") { with(NavigationIndexItem(language, colors, resultCount, countFormat, indexFormat, select, sections)) { content() } }
                    item(key = "navigation-results") { with(NavigationResultHeaderItem(hasQuery, language, resultCount, results, colors)) { content() } }
                    for (section in results) {
                        // Keys are built from section, group and link ids. LazyColumn throws when
                        // two items share a key, so ids must be unique across the whole list.
                        item(key = "section-${section.id}") { with(NavigationSectionHeaderItem(section, resultCount, colors)) { content() } }
                        for (group in section.groups) {
                            // Groups with a blank title get no heading item, but their links are
                            // still listed.
                            if (group.title.isNotBlank()) item(key = "group-${group.id}") { Text(group.title, Modifier.padding(top = 12.dp, bottom = 2.dp), colors.prompt, 13.sp, fontWeight = FontWeight.SemiBold) }
                            items(group.links, key = { "link-${it.id}" }) { NavigationLinkRow(it, colors, onOpen) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NavigationLinkRow(link: DirectoryLink, colors: NavigationColors, onOpen: (String) -> Unit) {
    // A click forwards the link's raw url to onOpen; each row carries a test tag built from the
    // link id.
    Column(Modifier.fillMaxWidth().clickable { onOpen(link.url) }.testTag("navigation-link-${link.id}").padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(link.title, color = colors.cardInk, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        if (link.summary.isNotBlank()) Text(link.summary, color = colors.prompt, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        // Shows only the host. A malformed URI is caught by runCatching, and a URI with no host,
        // such as "page.html", shows as empty text.
        Text(runCatching { URI(link.url).host }.getOrNull().orEmpty(), color = colors.action, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
    }
    HorizontalDivider(color = colors.line)
}

/** A spinner that fills the width while something loads. */
@Composable
internal fun Loading() {
    Box(Modifier.fillMaxWidth().padding(24.dp).testTag("loading"), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(28.dp)) }
}

@Composable
internal fun NavigationSearch(query: String, onQuery: (String) -> Unit, language: String, colors: NavigationColors) {
    // The clear icon appears only while the text is non-empty, and it clears the field by calling
    // onQuery("").
    OutlinedTextField(
        query, onQuery, Modifier.fillMaxWidth().testTag("navigation-search"),
        placeholder = { Text(NavigationCopy.Search.text(language), color = colors.prompt, maxLines = 1) },
        trailingIcon = if (query.isEmpty()) null else { { IconButton({ onQuery("") }) { Icon(Icons.Filled.Close, NavigationCopy.Clear.text(language)) } } },
        singleLine = true, shape = RoundedCornerShape(14.dp),
    )
}

@Composable
internal fun NavigationCategoryPicker(sections: List<DirectorySection>, category: String, language: String, colors: NavigationColors, onSelect: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(top = 6.dp).testTag("navigation-categories"), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The All chip shows the sum of all link counts, so sections of 12 and 30 links give "All
        // 42". Selecting it writes the "all" sentinel back.
        FilterChip(category == "all", { onSelect("all") }, { Text("${NavigationCopy.All.text(language)} ${sections.sumOf { it.linkCount }}", color = colors.ink) })
        // A chip is selected when the current category equals that section's id.
        for (section in sections) FilterChip(category == section.id, { onSelect(section.id) }, { Text("${section.title} ${section.linkCount}", color = colors.ink) }, Modifier.testTag("navigation-category-${section.id}"))
    }
}

/** No links to show: none at all yet, or none matching the search and category. */
@Composable
internal fun NavigationEmpty(hasSections: Boolean, language: String, colors: NavigationColors) {
    Column(Modifier.fillMaxWidth().padding(top = 28.dp).testTag("navigation-empty"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // hasSections chooses the message. With sections loaded the list was filtered to nothing,
        // so the message is NoMatch with a suggestion; otherwise it is NoResources.
        Text((if (hasSections) NavigationCopy.NoMatch else NavigationCopy.NoResources).text(language), color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        if (hasSections) Text(NavigationCopy.EmptySuggestion.text(language), color = colors.prompt, fontSize = 13.sp)
    }
}

/** Numbered list of the sections with their link counts; a row picks that category. */
@Composable
internal fun NavigationIndex(sections: List<DirectorySection>, language: String, colors: NavigationColors, resultCount: (Int) -> String, countFormat: NumberFormat, indexFormat: NumberFormat, onSelect: (String) -> Unit) {
    Column(Modifier.padding(top = 22.dp).testTag("navigation-index")) {
        // The heading counts sections, not links.
        NavigationHeading(NavigationCopy.Categories.text(language), countFormat.format(sections.size), colors, Modifier)
        sections.forEachIndexed { index, section ->
            Row(Modifier.fillMaxWidth().clickable { onSelect(section.id) }.padding(vertical = 9.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Numbering is one-based and uses indexFormat, so the first row reads "01".
                Text(indexFormat.format(index + 1), color = colors.prompt, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                Text(section.title, Modifier.weight(1f), colors.cardInk, 15.sp)
                Text(resultCount(section.linkCount), color = colors.prompt, fontSize = 12.sp)
            }
        }
    }
}

@Composable
internal fun NavigationHeading(title: String, count: String, colors: NavigationColors, modifier: Modifier, countTag: String? = null) {
    Column(modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f).semantics { heading() }, colors.ink, 19.sp, fontWeight = FontWeight.SemiBold)
            // The count gets a test tag only when countTag is given.
            Text(count, if (countTag == null) Modifier else Modifier.testTag(countTag), colors.prompt, 12.sp, fontFamily = FontFamily.Monospace)
        }
        HorizontalDivider(color = colors.line)
    }
}
