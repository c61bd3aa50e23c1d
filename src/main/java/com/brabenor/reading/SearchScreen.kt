/*
 * Builds the Explore tab and the pieces it is drawn from. SearchScreen turns the entries, language
 * and trimmed query into a request. When the shared ReaderSearchSession holds a result for an
 * equal request, that result is shown directly; otherwise a local snapshot is filled in two stages
 * off the main thread. A section filter narrows the snapshot's matches before they are listed. The
 * session also keeps one full-text index, keyed by language, for later searches. The remaining
 * composables draw the masthead, search bar, quick links, tiles, result heading, section chips,
 * result rows, empty state and website link with the shared ExploreColors.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.ui.draw.clip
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Explore tab: masthead and search field, then either the quick links (empty query) or the
 * results. A search runs over titles and metadata first, then over the full text from the
 * bundled index; the finished result stays in the session for the same entries, locale and terms.
 */
@Composable
internal fun SearchScreen(
    entries: List<Entry>,
    language: String,
    query: String,
    onQuery: (String) -> Unit,
    onOpen: (Entry) -> Unit,
    onRecent: () -> Unit,
    onFavorites: () -> Unit,
    onReflections: () -> Unit,
    onLinks: () -> Unit,
    onScan: () -> Unit,
    onMusic: (() -> Unit)?,
    onDashboard: () -> Unit,
    onDownloads: () -> Unit,
    onLink: (String) -> Unit,
    focusSearch: Boolean,
    onSearchFocused: () -> Unit,
    onTabBar: (Boolean) -> Unit,
    modifier: Modifier,
    search: ReaderSearchSession,
    bookmarkedIds: Set<String>,
    onToggleBookmark: (Entry) -> Unit,
    portable: PortableOffline,
) {
    val context = LocalContext.current
    // A background luminance below 0.5 counts as dark, so a background of luminance 0.2 passes
    // true here.
    val colors = ExploreColors(MaterialTheme.colorScheme.background.luminance() < 0.5f)
    val focus = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // The request is the key for the snapshot, the effect and the session cache, so all three
    // follow changes to entries, language or trimmed query. A query of only spaces trims to empty
    // terms, which the effect and the list treat as no search.
    val request = ReaderSearchRequest(entries, language, query.trim())
    // This starts from the session's stored result only when that result was made for an equal
    // request; otherwise it starts as null.
    var snapshot by remember(request) { mutableStateOf(search.result?.takeIf { it.first == request }?.second) }
    // This restarts whenever the request changes and cancels the running search. A cancelled run
    // stops at a withContext before it writes search.result, so the session only ever receives
    // results of the full pass.
    LaunchedEffect(request) {
        // Nothing runs for empty terms, or when the restored snapshot is already complete because
        // the session held a finished result for this request.
        if (request.terms.isEmpty() || snapshot?.complete == true) return@LaunchedEffect
        // First stage: a metadata-only pass on the Default dispatcher, published with complete =
        // false so matches show before the full-text index is read.
        snapshot = ReaderSearchSnapshot(withContext(Dispatchers.Default) { exploreSearchMetadata(entries, request.terms, language) }, complete = false)
        // The cached index is reused only when it was stored for this same language. Otherwise it
        // is read on the IO dispatcher and replaces the session's index, so switching between two
        // languages reloads the index each time.
        val index = search.index?.takeIf { it.first == language }?.second
            ?: withContext(Dispatchers.IO) { context.exploreSearchIndex(language) }.also { search.index = language to it }
        // Second stage: the full pass uses the index, and its result replaces the partial
        // snapshot.
        val full = withContext(Dispatchers.Default) { exploreSearchFull(entries, request.terms, language, index) }
        // This is stored before the local snapshot is updated, so a later screen with an equal
        // request restores it and skips both stages.
        search.result = request to full
        snapshot = full
    }
    // The chosen section survives recreation but resets to "all" whenever the terms change.
    val filterState = rememberSaveable(request.terms) { mutableStateOf("all") }
    val matches = snapshot?.matches.orEmpty()
    // Sections keep the order of their first match. Chips are offered only when there are at least
    // two.
    val filterSections = matches.map { it.section }.distinct()
    // A selected section with no matches in the current snapshot leaves the list empty until "all"
    // is chosen again.
    val visible = if (filterState.value == "all") matches else matches.filter { it.section == filterState.value }
    val listState = rememberLazyListState()
    // The terms are form-encoded as UTF-8, so spaces become + and reserved characters are
    // percent-escaped. Empty terms give the search path without a q parameter.
    val websiteUrl = "https://reader-site.example/$language/search/" + if (request.terms.isEmpty()) "" else "?q=" + URLEncoder.encode(request.terms, "UTF-8")
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The Box centres this list at the top, and the list is capped at 760dp wide.
        // readerScrollChrome is given the list state and onTabBar.
        LazyColumn(
            Modifier.widthIn(max = 760.dp).fillMaxSize().then(readerScrollChrome(Modifier, listState, 1, onTabBar)).testTag("explore-list"),
            state = listState,
            contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 96.dp),
        ) {
            // The masthead is the first item in both modes, so the search field keeps its place
            // when the list switches between links and results.
            item(key = "explore-masthead") { ExploreMastheadItem(language, colors, query, onQuery, focusRequester, focusSearch, onSearchFocused, focus, onScan)(this) }
            if (request.terms.isEmpty()) {
                item(key = "explore-links") {
                    Column(Modifier.padding(top = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Equal weights split the row into two tiles of the same width.
                            ExploreRecentTile(language, colors, onRecent)(Modifier.weight(1f))
                            ExploreSavedTile(language, colors, onFavorites)(Modifier.weight(1f))
                        }
                        Text(ExploreCopy.QuickAccess.text(language), Modifier.padding(top = 8.dp).semantics { heading() }, colors.prompt, 13.sp, fontWeight = FontWeight.SemiBold)
                        ExploreQuickLink(reflectionTitle(language), ReaderGlyph.Leaf, colors, "explore-reflections", Modifier, onReflections)
                        ExploreNavigationLink(language, colors, onLinks)(Modifier)
                        ExploreQuickLink(ExploreCopy.Scan.text(language), ReaderGlyph.Scan, colors, "explore-scan", Modifier, onScan)
                        // The music link appears only when a callback is supplied.
                        onMusic?.let { ExploreMusicLink(language, colors, it)(Modifier) }
                        ExploreQuickLink(ExploreCopy.Observatory.text(language), ReaderGlyph.Chart, colors, "explore-dashboard", Modifier, onDashboard)
                        ExploreQuickLink(offlineDownloadsTitle(language), ReaderGlyph.Download, colors, "explore-downloads", Modifier, onDownloads)
                    }
                }
            } else {
                // Chips are requested only when the matches span more than one section.
                item(key = "explore-results") { ExploreResultsItem(visible, filterSections.size > 1, language, colors, filterSections, { filterState.value = it }, filterState)(this) }
                // The key function is built from entry ids. Lazy list keys must be unique, so
                // visible must not hold two entries with the same id.
                items(visible.size, SearchItemKey({ _, entry -> entry.id }, visible), SearchItemContentType(visible), { index -> SearchResultItem(visible, language, colors, portable, bookmarkedIds, onToggleBookmark, focus, onOpen, visible)(this, index) })
                // The status item follows the rows and receives both the snapshot and the filtered
                // rows.
                item(key = "explore-status") { SearchStatusItem(snapshot, visible, language, colors)(this) }
            }
            // The website link is the last item in both the quick-link and the result modes.
            item(key = "explore-website") { ExploreWebsiteLinkItem(language, colors, focus, onLink, websiteUrl)(this) }
        }
    }
}

/**
 * Passes one title per supported language to localized, in the order that function expects.
 */
private fun offlineDownloadsTitle(language: String) = localized(language, "离线下载", "Downloads", "ダウンロード", "다운로드", "ดาวน์โหลด", "Tải xuống", "Unduhan")

/**
 * Four stacked texts: a small label, the 40sp title marked as a heading for accessibility
 * services, a focus line and the introduction.
 */
@Composable
internal fun ExploreMasthead(language: String, colors: ExploreColors) {
    Column(Modifier.padding(top = 10.dp, bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(ExploreCopy.ReadingIndex.text(language), color = colors.prompt, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        Text(ExploreCopy.Title.text(language), Modifier.semantics { heading() }, colors.ink, 40.sp, fontWeight = FontWeight.SemiBold)
        Text(ExploreCopy.Focus.text(language), color = colors.cardInk, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Text(ExploreCopy.Introduction.text(language), color = colors.prompt, fontSize = 13.sp, lineHeight = 19.sp)
    }
}

/** The search field; it takes focus when asked (Ctrl+F) and reports that the request was used. */
@Composable
internal fun ExploreSearchBar(
    query: String,
    onQuery: (String) -> Unit,
    language: String,
    colors: ExploreColors,
    focusRequester: FocusRequester,
    focusSearch: Boolean,
    onSearchFocused: () -> Unit,
    onScan: () -> Unit,
) {
    // The decoration box receives this state holder itself, not its current value.
    val focused = remember { mutableStateOf(false) }
    val focus = LocalFocusManager.current
    // Keyed on the flag, so this runs each time focusSearch becomes true. Calling onSearchFocused
    // lets the caller reset the flag, so a later request is a fresh change.
    LaunchedEffect(focusSearch) {
        if (focusSearch) {
            // requestFocus throws when the requester is not yet attached to a node. runCatching
            // drops that error and onSearchFocused still runs, so a missed request is not retried.
            runCatching { focusRequester.requestFocus() }
            onSearchFocused()
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Typing already drives the search through onQuery, so the IME search key only clears
        // focus and there is no separate submit step.
        BasicTextField(
            value = query,
            onValueChange = onQuery,
            modifier = Modifier.weight(1f).focusRequester(focusRequester).onFocusChanged { focused.value = it.isFocused }.testTag("library-search"),
            singleLine = true,
            textStyle = TextStyle(color = colors.ink, fontSize = 16.sp),
            cursorBrush = SolidColor(colors.action),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focus.clearFocus() }),
            decorationBox = { inner -> ExploreSearchBarField(RoundedCornerShape(14.dp), colors, query, focused, onQuery, ExploreCopy.SearchPrompt.text(language), language)(inner) },
        )
        IconButton(onScan, Modifier.testTag("explore-scan-button")) { Icon(ReaderGlyph.Scan.icon, ExploreCopy.Scan.text(language), tint = colors.ink) }
    }
}

/**
 * The icon has a null description, so only the title is read aloud. Clipping comes before
 * background and click, which keeps the ripple inside the rounded shape, and the padding sits
 * inside the clickable area.
 */
@Composable
internal fun ExploreQuickLink(title: String, glyph: ReaderGlyph, colors: ExploreColors, key: String, modifier: Modifier, onClick: () -> Unit) {
    Row(
        modifier.fillMaxWidth().clip12().background(colors.grouped).clickable(onClick = onClick).testTag(key).padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(glyph.icon, null, Modifier.size(18.dp), tint = colors.ink)
        Text(title, Modifier.weight(1f), colors.ink, 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Chevron()
    }
}

/**
 * Uses the same modifier order as the quick link, plus a 1dp border drawn with the same 12dp
 * radius as the clip.
 */
@Composable
internal fun ExploreReadingTile(title: String, subtitle: String, glyph: ReaderGlyph, accent: Color, colors: ExploreColors, key: String, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier.clip12().background(colors.panel).border(1.dp, colors.line, RoundedCornerShape(12.dp)).clickable(onClick = onClick).testTag(key).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Icon(glyph.icon, null, Modifier.size(20.dp), tint = accent)
        Text(title, color = colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = colors.prompt, fontSize = 12.sp, lineHeight = 16.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The count is placed before the localized unit word, for example "12" followed by the copy for
 * items.
 */
@Composable
internal fun ExploreResultHeading(count: Int, language: String, colors: ExploreColors) {
    Row(Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(ExploreCopy.Results.text(language), Modifier.weight(1f).semantics { heading() }, colors.ink, 18.sp, fontWeight = FontWeight.SemiBold)
        Text("$count ${ExploreCopy.Items.text(language)}", Modifier.testTag("explore-result-count"), colors.prompt, 12.sp)
    }
}

/**
 * Only the chip equal to selected is highlighted, so a value that matches no section, such as
 * "all", highlights none.
 */
@Composable
internal fun ExploreResultSections(sections: List<String>, selected: String, language: String, colors: ExploreColors, onSelect: (String) -> Unit) {
    // Horizontal scrolling keeps many sections on one line instead of wrapping.
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(bottom = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        for (section in sections) {
            FilterChip(section == selected, { onSelect(section) }, { Text(sectionName(section, language), color = colors.ink) }, Modifier.testTag("explore-section-$section"))
        }
    }
}

@Composable
internal fun ExploreResultRow(entry: Entry, language: String, colors: ExploreColors, portable: PortableOffline, bookmarked: Boolean, onToggleBookmark: (Entry) -> Unit, onOpen: () -> Unit) {
    // The modifier from WithEntryActions is applied before the padding, so it covers the whole
    // padded row.
    WithEntryActions(entry, language, bookmarked, onToggleBookmark, onOpen) { actions ->
        Row(
            Modifier.fillMaxWidth().then(actions).testTag("explore-result-${entry.id}").padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A cover is drawn only for a non-blank URL; otherwise the text column takes the freed
            // width.
            if (!entry.coverUrl.isNullOrBlank()) EntryCover(entry, Modifier.size(46.dp, 58.dp).clip12(), offline = portable)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(sectionName(entry.section, language), color = colors.action, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                Text(entry.title, color = colors.cardInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 3, overflow = TextOverflow.Ellipsis)
                if (entry.summary.isNotBlank()) Text(entry.summary, color = colors.prompt, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            IconButton({ onToggleBookmark(entry) }, Modifier.testTag("explore-bookmark-${entry.id}")) {
                // The content description and tint both follow the bookmark state, so the button
                // is announced as removing when the entry is already bookmarked.
                Icon(ReaderGlyph.Bookmark.icon, (if (bookmarked) UiText.REMOVE_BOOKMARK else UiText.BOOKMARK).inLanguage(language), Modifier.size(18.dp), tint = if (bookmarked) colors.saved else colors.prompt)
            }
        }
    }
}

@Composable
internal fun ExploreNoResults(incomplete: Boolean, language: String, colors: ExploreColors) {
    Column(Modifier.fillMaxWidth().padding(top = 24.dp).testTag("explore-no-results"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(ExploreCopy.NoResults.text(language), color = colors.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        // incomplete selects the Incomplete copy in place of TryShorter for the second line.
        Text((if (incomplete) ExploreCopy.Incomplete else ExploreCopy.TryShorter).text(language), color = colors.prompt, fontSize = 13.sp, lineHeight = 19.sp)
    }
}

@Composable
internal fun ExploreWebsiteLink(language: String, colors: ExploreColors, onClick: () -> Unit) {
    // clickable comes after the 22dp top padding and before the 8dp vertical padding, so the tap
    // area includes the inner padding but not the gap above.
    Text(
        ExploreCopy.Website.text(language) + " ↗",
        Modifier.padding(top = 22.dp).clickable(onClick = onClick).testTag("explore-website").padding(vertical = 8.dp),
        colors.action, 14.sp, fontWeight = FontWeight.Medium,
    )
}

/**
 * Shared 12dp rounded clip used by tiles, quick links and covers.
 */
private fun Modifier.clip12() = then(Modifier.clip(RoundedCornerShape(12.dp)))
