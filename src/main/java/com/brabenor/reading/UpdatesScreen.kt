/*
 * Renders an updates feed in Compose from a list of entries. UpdatesScreen keeps only blog-section
 * entries, newest first, and groups them into facets by a stable category key. It then lays out a
 * lazy list: masthead, facet rail, an optional featured lead, an index header and article rows
 * with year labels. The chosen facet key lives in saveable state that resets when the language
 * changes. Picking a facet filters the rows and drops the lead. The masthead's trace only ticks
 * its clock while the screen is resumed, the list is at its top and system animators are enabled.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import android.os.PowerManager
import android.os.SystemClock
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.text.Collator
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin
import kotlinx.coroutines.delay

/**
 * Entries whose categoryId is "reading" get the localized reading label. Others use their own
 * category text, then their version when that is blank, so the result is blank only when both are
 * blank.
 */
private fun updatesCategory(entry: Entry, language: String): String =
    if (entry.categoryId == "reading") UiText.READING_CATEGORY.inLanguage(language)
    else entry.category.ifBlank { entry.version }

/**
 * Falls back from categoryId to category to version. Translations that share a categoryId land in
 * one group even though their category text differs.
 */
private fun updatesCategoryKey(entry: Entry): String =
    entry.categoryId.ifBlank { entry.category.ifBlank { entry.version } }

/**
 * Data flows one way: blogEntries, then facets, then matchingEntries, then featured and
 * listedEntries, then year markers. Each stage is remembered on its inputs, so a facet tap
 * recomputes only the filtered stages. Row taps and bookmark toggles go straight to the caller's
 * callbacks. The only state owned here is the facet key and the list state.
 */
@Composable
fun UpdatesScreen(
    entries: List<Entry>,
    language: String,
    dark: Boolean,
    selectedEntryId: String?,
    portable: PortableOffline,
    onOpen: (Entry) -> Unit,
    onTabBar: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    savedIds: Set<String> = emptySet(),
    onToggleSaved: (Entry) -> Unit = {}
) {
    // Rebuilt only when the theme flag flips, so rows get a stable colors instance between
    // recompositions.
    val colors = remember(dark) { UpdatesColors(dark) }
    // Keyed on language, so switching language clears the filter back to All. Otherwise the key
    // survives recreation because it is saveable.
    var selectedFacetKey by rememberSaveable(language) { mutableStateOf<String?>(null) }
    // sortedWith is stable, so entries with equal dates keep their input order. Later firstOrNull
    // calls therefore pick the newest match.
    val blogEntries = remember(entries) {
        entries
            .filter { it.section == "blog" }
            .sortedWith(compareByDescending<Entry> { it.date })
    }
    // Translated labels merge by stable key, not by text.
    val facets = remember(blogEntries, language) {
        // Uses a collator for the UI language, so equal-count facets tie-break in that locale's
        // alphabetical order rather than by raw code points.
        val collator = Collator.getInstance(Locale.forLanguageTag(language))
        // Takes the label from a member in the current language when one exists. Otherwise it uses
        // the first, and newest, member. A blank label drops the facet, so those entries are
        // reachable only through All. Sorting example: counts A=3, B=3, C=5 give C first, then A
        // and B in collator order.
        blogEntries.groupBy(::updatesCategoryKey)
            .mapNotNull { (key, members) ->
                val label = members.firstOrNull { it.locale == language }
                    ?.let { updatesCategory(it, language) }
                    ?: updatesCategory(members.first(), language)
                label.takeIf { it.isNotBlank() }?.let {
                    UpdatesFacet(key, it, members.size)
                }
            }
            .sortedWith(
                compareByDescending<UpdatesFacet> { it.count }
                    .thenComparator { lhs, rhs -> collator.compare(lhs.label, rhs.label) }
            )
    }
    // A selected facet filters the list; compact layouts have no lead article.
    val selectedFacet = facets.firstOrNull { it.key == selectedFacetKey }
    // If the saved key matches no facet, selectedFacet is null and the full blog list is shown.
    val matchingEntries = remember(blogEntries, selectedFacet) {
        selectedFacet?.let { facet ->
            blogEntries.filter { updatesCategoryKey(it) == facet.key }
        } ?: blogEntries
    }
    // A lead appears only when no facet is chosen and the layout is not compact. It prefers the
    // newest entry in the UI language, else the newest overall.
    val featured = if (selectedFacet == null && !compact) {
        matchingEntries.firstOrNull { it.locale == language } ?: matchingEntries.firstOrNull()
    } else null
    // Removes the lead by id so its lazy key is not used twice in the same list.
    val listedEntries = remember(matchingEntries, featured) {
        featured?.let { lead -> matchingEntries.filterNot { it.id == lead.id } }
            ?: matchingEntries
    }
    // Year markers appear only when the list spans more than one year.
    val years = remember(listedEntries) { updateYearMarkers(listedEntries) }
    val listState = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the at-top answer flips, not on every
    // scroll offset. It feeds the masthead's animate flag, so the trace stops once its row scrolls
    // out.
    val atTop by remember(listState) { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    val scrollModifier = readerScrollChrome(Modifier, listState, 2, onTabBar)
    // The bottom padding grows by the inset read from LocalMusicDockInset, so the last row can
    // scroll clear of that area.
    val musicDockInset = LocalMusicDockInset.current
    // Read once here so the masthead can hide the trace at large text scales. UpdatesArticle uses
    // the same 1.3 threshold.
    val fontScale = LocalDensity.current.fontScale
    val contentPad = if (compact) 12.dp else 24.dp
    BoxWithConstraints(modifier, contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            state = listState,
            modifier = scrollModifier,
            contentPadding = PaddingValues(
                start = contentPad,
                top = contentPad,
                end = contentPad,
                bottom = contentPad + musicDockInset
            )
        ) {
            item {
                // The trace shows only when fontScale is below 1.3, leaving room for the title at
                // larger text.
                UpdatesMasthead(language, colors, compact, fontScale < 1.3f, atTop)
            }
            // Compact layouts do not show the rail, but a key saved earlier still filters
            // matchingEntries.
            if (!compact) {
                item {
                    UpdatesFacetRail(
                        list = facets,
                        selectedKey = selectedFacetKey,
                        language = language,
                        colors = colors,
                        modifier = Modifier,
                        onFacet = { selectedFacetKey = it }
                    )
                }
            }
            // Tested on matchingEntries, not listedEntries, so a list holding only the lead shows
            // the lead without the empty card. In that case the index header below is skipped.
            if (matchingEntries.isEmpty()) {
                item { UpdatesEmpty(language, colors, Modifier) }
            } else {
                // Keyed by entry id, like the rows below, so a lead that becomes a plain row keeps
                // its item identity.
                featured?.let { lead ->
                    item(key = lead.id) {
                        UpdatesArticle(
                            entry = lead,
                            language = language,
                            colors = colors,
                            portable = portable,
                            featured = true,
                            compact = false,
                            isSelected = lead.id == selectedEntryId,
                            bookmarked = lead.id in savedIds,
                            onToggleBookmark = onToggleSaved,
                            onOpen = { onOpen(lead) }
                        )
                    }
                    // Skipped when the lead was the only match, since the header would report
                    // zero.
                    if (listedEntries.isNotEmpty()) item {
                        UpdatesIndexHeader(
                            title = UiText.ALL.inLanguage(language),
                            count = listedEntries.size,
                            language = language,
                            colors = colors,
                            modifier = Modifier
                        )
                    }
                }
                // Each row may carry a year label above it. The label comes from the year map,
                // which marks only the first listed entry of each year.
                items(listedEntries, key = { it.id }) { entry ->
                    Column {
                        years[entry.id]?.let { year ->
                            Text(year, fontWeight = FontWeight.SemiBold, color = colors.prompt)
                        }
                        UpdatesArticle(
                            entry = entry,
                            language = language,
                            colors = colors,
                            portable = portable,
                            featured = false,
                            compact = compact,
                            isSelected = entry.id == selectedEntryId,
                            bookmarked = entry.id in savedIds,
                            onToggleBookmark = onToggleSaved,
                            onOpen = { onOpen(entry) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the eyebrow, title, focus line, an optional trace graphic and, outside compact mode, an
 * intro paragraph. Compact mode shrinks type and spacing.
 */
@Composable
internal fun UpdatesMasthead(
    language: String,
    colors: UpdatesColors,
    compact: Boolean,
    showTrace: Boolean,
    animate: Boolean
) {
    // The test tag lets UI tests find the masthead row.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = if (compact) 4.dp else 15.dp)
            .testTag("updates-masthead"),
        verticalArrangement = Arrangement.spacedBy(if (compact) 5.dp else 12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "W.Y.  /  " + UpdatesText.FIELD_NOTES.inLanguage(language),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace,
            color = colors.action,
            letterSpacing = 1.3.sp
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 7.dp)
            ) {
                // heading() lets screen readers jump to the title as a heading. Negative letter
                // spacing tightens the large display size.
                Text(
                    text = UpdatesText.TITLE.inLanguage(language),
                    fontSize = if (compact) 33.sp else 49.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.ink,
                    letterSpacing = (-1.7).sp,
                    lineHeight = if (compact) 38.sp else 54.sp,
                    modifier = Modifier.semantics { heading() }
                )
                Text(
                    text = UpdatesText.FOCUS.inLanguage(language),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    color = colors.cardInk,
                    lineHeight = 20.sp
                )
            }
            // Sized at 108 by 76 dp, matching the drawing's design units, so UpdatesTrace scales
            // by 1 here.
            if (showTrace) {
                UpdatesTrace(animate, colors, Modifier.size(108.dp, 76.dp))
            }
        }
        if (!compact) {
            Text(
                text = UpdatesText.INTRO.inLanguage(language),
                fontSize = 13.sp,
                color = colors.prompt,
                lineHeight = 19.sp
            )
        }
    }
}

/**
 * An All option with key null leads the rail, then one option per facet in the given order. Each
 * tap passes its key to onFacet. selectableGroup plus the radio role let accessibility services
 * treat the row as a single-choice group. Horizontal scroll keeps long rails reachable.
 */
@Composable
internal fun UpdatesFacetRail(
    list: List<UpdatesFacet>,
    selectedKey: String?,
    language: String,
    colors: UpdatesColors,
    modifier: Modifier,
    onFacet: (String?) -> Unit
) {
    Column(
        modifier.fillMaxWidth().testTag("updates-filter"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            UpdatesText.FACETS.inLanguage(language),
            Modifier.semantics { heading() },
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            color = colors.prompt
        )
        Row(
            Modifier.fillMaxWidth().selectableGroup().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // All counts as selected only when no key is stored.
            UpdatesFacetButton(UiText.ALL.inLanguage(language), "all", selectedKey == null, colors) { onFacet(null) }
            for (facet in list) UpdatesFacetButton(facet.label, facet.key, selectedKey == facet.key, colors) { onFacet(facet.key) }
        }
        HorizontalDivider(color = colors.line)
    }
}

@Composable
private fun UpdatesFacetButton(
    label: String,
    tag: String,
    selected: Boolean,
    colors: UpdatesColors,
    onClick: () -> Unit
) {
    // The minimum size keeps each option at least 48 dp wide and 46 dp tall as a touch target.
    Row(
        modifier = Modifier
            .defaultMinSize(minWidth = 48.dp, minHeight = 46.dp)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .testTag("updates-facet-$tag"),
        horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The dot stays in the layout but turns transparent when unselected, so selecting an
        // option does not shift its label.
        Box(Modifier.size(4.dp).background(if (selected) colors.action else Color.Transparent, CircleShape))
        Text(
            label,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            color = if (selected) colors.action else colors.prompt,
            maxLines = 1
        )
    }
}

/**
 * Shows a title on the left and a localized count on the right, aligned on a shared baseline above
 * a divider.
 */
@Composable
internal fun UpdatesIndexHeader(
    title: String,
    count: Int,
    language: String,
    colors: UpdatesColors,
    modifier: Modifier
) {
    // Formats with the language's digit grouping, so 1234 reads "1,234" under English. It is
    // remembered per count and language.
    val countText = remember(count, language) {
        NumberFormat.getIntegerInstance(Locale.forLanguageTag(language))
            .format(count) + " " + UpdatesText.COUNT.inLanguage(language)
    }
    Column(
        modifier.fillMaxWidth().testTag("updates-index"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth().padding(bottom = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top
        ) {
            // alignByBaseline lines up the 20 sp title and 12 sp count on their text baselines
            // rather than their tops.
            Text(
                title,
                Modifier.weight(1f).alignByBaseline().semantics { heading() },
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                color = colors.ink
            )
            // The "tnum" font feature requests tabular figures, so digits keep equal widths as the
            // count changes.
            Text(
                countText,
                Modifier.alignByBaseline(),
                fontSize = 12.sp,
                color = colors.prompt,
                style = TextStyle(fontFeatureSettings = "tnum")
            )
        }
        HorizontalDivider(color = colors.line)
    }
}

/**
 * WithEntryActions supplies a modifier, actions, that carries the row's open and bookmark
 * handling, and this code attaches it to the outer layout. Compact rows are dense list items with
 * a selection tint and check mark. Other rows are editorial blocks with an optional cover, and
 * featured ones use larger type.
 */
@Composable
internal fun UpdatesArticle(
    entry: Entry,
    language: String,
    colors: UpdatesColors,
    portable: PortableOffline,
    featured: Boolean,
    compact: Boolean,
    isSelected: Boolean,
    bookmarked: Boolean,
    onToggleBookmark: (Entry) -> Unit,
    onOpen: () -> Unit
) {
    // At a font scale of 1.3 or more, line limits are lifted so text is never cut to an ellipsis.
    val accessibilityFontSize = LocalDensity.current.fontScale >= 1.3f
    WithEntryActions(entry, language, bookmarked, onToggleBookmark, onOpen) { actions ->
        val itemModifier = Modifier.fillMaxWidth().testTag("catalog-item-${entry.id}")
        // The compact row clips before drawing its background, so the selection tint follows the
        // rounded corners.
        if (compact) {
            Row(
                modifier = itemModifier
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (isSelected) colors.selected else Color.Transparent)
                    .then(actions)
                    .semantics { selected = isSelected }
                    .heightIn(min = 48.dp)
                    .padding(horizontal = 9.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(ReaderGlyph.Updates.icon, null, Modifier.size(12.dp), tint = colors.prompt)
                        UpdatesMetadata(entry, language, colors, compact = true, accessibilityFontSize)
                    }
                    // The title is capped at three lines unless large text is on, then unlimited.
                    Text(
                        entry.title,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = colors.cardInk,
                        lineHeight = 20.sp,
                        maxLines = if (accessibilityFontSize) Int.MAX_VALUE else 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The check is always laid out and only tinted transparent when unselected, so
                // titles wrap at the same width either way.
                Icon(
                    Icons.Filled.Check,
                    null,
                    Modifier.size(15.dp),
                    tint = if (isSelected) colors.action else Color.Transparent
                )
            }
        } else {
            Column(
                modifier = itemModifier.then(actions).padding(vertical = if (featured) 12.dp else 18.dp),
                verticalArrangement = Arrangement.spacedBy(if (featured) 15.dp else 11.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A cover appears only for a non-null, non-blank URL. Featured covers use a taller
                // 1.72 ratio, others 1.98.
                entry.coverUrl?.takeIf(String::isNotBlank)?.let {
                    EntryCover(
                        entry,
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(if (featured) 1.72f else 1.98f)
                            .clip(RoundedCornerShape(5.dp))
                            .background(colors.grouped)
                            .border(BorderStroke(1.dp, colors.line), RoundedCornerShape(5.dp)),
                        ContentScale.Fit,
                        portable
                    )
                }
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(if (featured) 9.dp else 6.dp)) {
                    UpdatesMetadata(entry, language, colors, compact = false, accessibilityFontSize)
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(11.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The serif face applies only for the language codes "en", "vi" and "id".
                        // The arrow beside it marks the featured lead.
                        Text(
                            entry.title,
                            Modifier.weight(1f),
                            fontSize = if (featured) 28.sp else 20.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.ink,
                            lineHeight = if (featured) 34.sp else 25.sp,
                            fontFamily = if (language in setOf("en", "vi", "id")) FontFamily.Serif else FontFamily.Default
                        )
                        if (featured) {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowForward,
                                null,
                                Modifier.padding(top = 7.dp).size(16.dp),
                                tint = colors.action
                            )
                        }
                    }
                    // The summary is omitted when blank. It gets four lines for the lead and two
                    // otherwise, and is unlimited at large text scales.
                    if (entry.summary.isNotBlank()) Text(
                        entry.summary,
                        fontSize = 15.sp,
                        color = colors.prompt,
                        lineHeight = 22.sp,
                        maxLines = if (accessibilityFontSize) Int.MAX_VALUE else if (featured) 4 else 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Builds one styled line of category, date and an optional fallback badge, separated by dots.
 */
@Composable
private fun UpdatesMetadata(
    entry: Entry,
    language: String,
    colors: UpdatesColors,
    compact: Boolean,
    accessibilityFontSize: Boolean
) {
    val sectionName = UpdatesText.TITLE.inLanguage(language)
    // An entry without a category falls back to the section name.
    val category = updatesCategory(entry, language).ifBlank { sectionName }
    // Keeps the first ten characters, which for an ISO-style timestamp is the calendar date. A
    // blank date drops its segment.
    val dateText = entry.date.take(10)
    // In compact mode the line wraps to at most two lines unless large text is on. Tabular figures
    // keep dates evenly spaced.
    Text(
        buildAnnotatedString {
            // In compact rows whose category differs from the section name, the section name leads
            // in the recent color and the category is dimmed. When they match, the name is shown
            // once, in the recent color.
            if (compact && category != sectionName) {
                withStyle(SpanStyle(color = colors.recent)) { append(sectionName) }
                withStyle(SpanStyle(color = colors.prompt)) { append(" · ") }
            }
            withStyle(SpanStyle(color = if (compact && category != sectionName) colors.prompt else colors.recent)) { append(category) }
            if (dateText.isNotBlank()) {
                withStyle(SpanStyle(color = colors.prompt)) { append(" · ") }
                withStyle(SpanStyle(color = colors.action)) { append(dateText) }
            }
            // Shown when the entry is read in another locale than the UI language. It names that
            // locale through languageName.
            if (entry.readingLocale != language) {
                withStyle(SpanStyle(color = colors.prompt)) {
                    append(" · ")
                    append(UiText.FALLBACK_BADGE.inLanguage(language, languageName(entry.readingLocale)))
                }
            }
        },
        fontSize = if (compact) 11.sp else 12.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = if (compact) 15.sp else 17.sp,
        maxLines = if (compact && !accessibilityFontSize) 2 else Int.MAX_VALUE,
        overflow = TextOverflow.Ellipsis,
        style = TextStyle(fontFeatureSettings = "tnum")
    )
}

/**
 * Shown when no entry matches, whether the feed is empty or the chosen facet has no members.
 */
@Composable
internal fun UpdatesEmpty(language: String, colors: UpdatesColors, modifier: Modifier) {
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = colors.grouped,
        border = BorderStroke(1.dp, colors.line),
        modifier = modifier.fillMaxWidth()
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            Icon(ReaderGlyph.Updates.icon, null, Modifier.size(25.dp), tint = colors.ink)
            Text(UpdatesText.EMPTY.inLanguage(language), fontSize = 17.sp, fontWeight = FontWeight.Bold, color = colors.ink)
            Text(UpdatesText.EMPTY_HINT.inLanguage(language), fontSize = 15.sp, color = colors.prompt)
        }
    }
}

/**
 * Draws four wobbling nodes joined by quadratic curves over a dashed baseline, with a dot sweeping
 * along the curve. A clock only runs while the screen is resumed, animate is true and system
 * animators are enabled. Otherwise time stays 0 and a still pose is drawn.
 */
@Composable
private fun UpdatesTrace(animate: Boolean, colors: UpdatesColors, modifier: Modifier) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val context = LocalContext.current
    val powerManager = remember(context) { context.getSystemService(PowerManager::class.java) }
    // Seeded from the current state, so the first frame is right before any lifecycle event
    // arrives.
    var foreground by remember(lifecycle) { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    DisposableEffect(lifecycle) {
        // Every event re-reads the state, so resuming or pausing flips foreground and restarts the
        // clock below.
        val observer = LifecycleEventObserver { _, _ ->
            foreground = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when the lifecycle instance changes, keeps it from
        // outliving this composable.
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Keyed on foreground and animate, so each change cancels the running loop and starts a new
    // one.
    val time by produceState(0.0, foreground, animate) {
        // Resets first, so a stopped clock draws the rest pose instead of freezing mid-motion.
        value = 0.0
        if (!foreground || !animate || !ValueAnimator.areAnimatorsEnabled()) return@produceState
        // Rechecked every tick, so turning animations off mid-run ends the loop and resets time to
        // 0.
        while (ValueAnimator.areAnimatorsEnabled()) {
            // Seconds since boot. For example, 15750 ms gives 15.75.
            value = SystemClock.uptimeMillis() / 1000.0
            // About 12 fps normally, about 6 fps in power save mode.
            delay(if (powerManager?.isPowerSaveMode == true) 167L else 83L)
        }
        value = 0.0
    }
    Canvas(modifier) {
        withTransform({
            // Maps the fixed 108 by 76 design space onto the actual canvas, so the coordinates
            // below are in design units.
            scale(size.width / 108f, size.height / 76f, Offset.Zero)
        }) {
            val left = 3f
            val right = 105f
            val baseline = 68f
            // Each node bobs on its own sine wave with a different rate, phase and amplitude
            // around a fixed height. Node heights rise from left to right.
            val nodes = listOf(
                Offset(8f, sin(0.48 * time).toFloat() * 3f + 59f),
                Offset(36f, sin(0.39 * time + 1.1).toFloat() * 5f + 45f),
                Offset(68f, sin(0.44 * time + 2.4).toFloat() * 4f + 34f),
                Offset(99f, sin(0.35 * time + 3.2).toFloat() * 4f + 16f)
            )
            // One path holds a vertical stem from the baseline to each node plus the baseline
            // itself. It is drawn once with a dash pattern of 2 on and 3 off.
            val rule = Path()
            for (node in nodes) {
                rule.moveTo(node.x, baseline)
                rule.lineTo(node.x, node.y)
            }
            rule.moveTo(left, baseline)
            rule.lineTo(right, baseline)
            drawPath(
                rule,
                colors.line,
                style = Stroke(
                    width = 0.75f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(2f, 3f), 0f)
                )
            )
            // control[k] is the handle for the curve from nodes[k] to nodes[k+1]. The three
            // handles cover the three gaps between four nodes, and the sweeping dot below uses the
            // same pairing.
            val control = listOf(
                Offset(19f, nodes[1].y - 2f),
                Offset(52f, nodes[1].y + 2f),
                Offset(84f, nodes[3].y + 6f)
            )
            val line = Path()
            line.moveTo(nodes.first().x, nodes.first().y)
            // Incremented before use, so the k-th handle ends its curve at nodes[k + 1].
            var nodeIndex = 0
            for (handle in control) {
                nodeIndex += 1
                line.quadraticTo(handle.x, handle.y, nodes[nodeIndex].x, nodes[nodeIndex].y)
            }
            drawPath(
                line,
                colors.action.copy(alpha = 0.48f),
                style = Stroke(0.9f)
            )
            // Node dots are drawn after the curve, so they sit on top of it.
            for (node in nodes) {
                drawCircle(colors.action.copy(alpha = 0.9f), 1.9f, node)
            }
            // A dot travels along the curve every 10.5 seconds.
            val phase = time / 10.5
            // Keeps only the fractional part, so sweepPhase is in [0, 1). For example, time = 15.75
            // gives phase 1.5, sweep 1.5, segment 1 and local 0.5, the middle of the second curve.
            val sweepPhase = (phase - floor(phase)).toFloat()
            val sweep = sweepPhase * 3f
            // toFloat can round a fraction just below 1 up to 1.0, giving sweep 3. The cap keeps
            // segment + 1 inside nodes, and local becomes 1, landing on the last node.
            val segment = sweep.toInt().coerceAtMost(2)
            val local = sweep - segment
            val inverse = (1f - local)
            // The quadratic Bezier (1-t)²·P0 + 2(1-t)t·C + t²·P1 traces the same curve as
            // quadraticTo. At local 0.5 the weights are 0.25, 0.5 and 0.25.
            val point = nodes[segment] * (inverse * inverse) +
                control[segment] * (inverse * 2f * local) +
                nodes[segment + 1] * (local * local)
            // sin(π·p) is 0 at the start and end of a sweep and 1 halfway, so the dot fades in and
            // out and its jump back to the start is invisible. With time 0 it stays hidden.
            val visibility = sin(sweepPhase * PI).toFloat().coerceIn(0f, 1f)
            // A faint, larger halo is drawn under a smaller, full-strength core at the same point.
            drawCircle(colors.action.copy(alpha = visibility * 0.35f), 2.8f, point)
            drawCircle(colors.action.copy(alpha = visibility), 1.35f, point)
        }
    }
}

// Maps the id of the first entry of each year to that year; empty unless more
// than one year appears.
private fun updateYearMarkers(entries: List<Entry>): Map<String, String> {
    // The set records years seen so far. The linked map keeps markers in list order.
    val years = mutableSetOf<String>()
    val markers = linkedMapOf<String, String>()
    for (entry in entries) {
        val year = entry.date.take(4)
        // Only a four-digit prefix counts. add returns false for a repeated year, so only the
        // first, and newest, entry of each year is marked. With years Y1, Y1, Y2, the first and
        // third entries get markers.
        if (year.length == 4 && year.all(Char::isDigit) && years.add(year)) {
            markers[entry.id] = year
        }
    }
    // A feed with one year, or none parseable, gets no labels at all.
    return if (years.size > 1) markers else emptyMap()
}
