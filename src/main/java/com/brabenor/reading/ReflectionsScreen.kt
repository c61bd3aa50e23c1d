/*
 * Builds a pull-to-refresh list of meditation entries that the reader can narrow to one theme.
 * Entries from the "meditation" section are grouped into themes by a key. Themes are ordered first
 * by a fixed key list, then by locale-aware title. The selected theme key survives recreation and
 * is cleared when that theme disappears. With no theme selected, one featured entry is taken out
 * of the list and passed on separately, and all other entries are listed; with a theme selected,
 * only that theme's entries are listed.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import java.text.Collator
import java.text.NumberFormat
import java.util.Locale

private const val featuredReflectionId = "072062ac"

/**
 * Themes whose key appears here come first, in this order; any key not listed sorts after all
 * listed ones.
 */
private val reflectionThemeOrder = listOf(
    "origin",
    "vocation",
    "mind",
    "life",
    "relations",
    "cognition",
    "action",
    "career",
    "expression",
    "contribution"
)

fun reflectionTitle(language: String): String = ReflectionCopy.Title.text(language)

// Falls back to the path segment after "/meditation/" in the URL, then to the category name.
internal fun Entry.reflectionThemeKey(): String {
    // Example: with a blank categoryId and url "/meditation/mind/3?a=1#p", cutting at '#' and '?'
    // first gives "mind". A url without "/meditation/" yields "", so the category name is used
    // instead.
    return categoryId.ifBlank {
        url
            .substringBefore('#')
            .substringBefore('?')
            .substringAfter("/meditation/", "")
            .substringBefore('/')
            .ifBlank { category }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
// Groups the meditation entries by theme, sorts the themes, keeps the selected theme and entry,
// and lays out the pull-to-refresh list.
@Composable
fun ReflectionsScreen(
    entries: List<Entry>,
    language: String,
    onOpen: (Entry) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    savedIds: Set<String> = emptySet(),
    onToggleSaved: (Entry) -> Unit = {},
    refreshing: Boolean = false,
    onRefresh: () -> Unit = {},
) {
    // The dark palette is chosen when the surface luminance is below 0.5.
    val colors = ReflectionColors(MaterialTheme.colorScheme.surface.luminance() < 0.5f)
    val listState = rememberLazyListState()
    val locale = remember(language) { Locale.forLanguageTag(language) }
    val countFormat = remember(locale) { NumberFormat.getIntegerInstance(locale) }
    val numberFormat = remember(locale) {
        // Two minimum digits pad indices, so 7 is formatted as "07".
        NumberFormat.getIntegerInstance(locale).apply { minimumIntegerDigits = 2 }
    }
    // Keyed on language, so a language change resets the selection to none.
    var selectedKey by rememberSaveable(language) { mutableStateOf<String?>(null) }
    val meditation = remember(entries) { entries.filter { it.section == "meditation" } }
    val themes = remember(meditation, locale) {
        val collator = Collator.getInstance(locale)
        // Entries with a blank category form no theme, yet they still appear in the unfiltered
        // list. Each theme's title is the category of the first entry in its group, and its count
        // is the group size.
        meditation
            .filter { it.category.isNotBlank() }
            .groupBy(Entry::reflectionThemeKey)
            .map { (key, items) ->
                ReflectionTheme(
                    key = key,
                    title = items.first().category,
                    count = items.size,
                )
            }
            .sortedWith(
                compareBy<ReflectionTheme> { reflectionThemeOrder.indexOf(it.key).takeIf { index -> index >= 0 } ?: Int.MAX_VALUE }
                    .thenComparator { left, right -> collator.compare(left.title, right.title) },
            )
    }
    val selectedTheme = themes.firstOrNull { it.key == selectedKey }
    // Drops a selection whose theme is no longer present after the entries change.
    LaunchedEffect(selectedTheme, selectedKey) { if (selectedTheme == null && selectedKey != null) selectedKey = null }
    // Choosing the already open theme toggles it off to null, while any other key opens that
    // theme. The list jumps to the top either way.
    val openTheme = { key: String? ->
        val opening = selectedKey != key
        listState.requestScrollToItem(0)
        selectedKey = if (opening) key else null
    }
    // Without a selected theme, the reading-method article is shown on its own.
    val selectedArticle = remember(meditation, selectedTheme) {
        if (selectedTheme == null) {
            meditation.firstOrNull {
                // The featured entry may match by legacyId, by the "meditation:"-prefixed id, or
                // by the URL fragment.
                it.legacyId == featuredReflectionId ||
                    it.id == "meditation:$featuredReflectionId" ||
                    it.url.substringAfter('#', "") == featuredReflectionId
            }
        } else {
            null
        }
    }
    val items = remember(meditation, selectedTheme, selectedArticle) {
        // Excluding the featured entry keeps it from showing twice. When a theme is selected, no
        // entry is featured and only that theme's entries remain.
        meditation.filter { it.id != selectedArticle?.id && (selectedTheme == null || it.reflectionThemeKey() == selectedTheme.key) }
    }
    val formatCount = remember(countFormat, language) {
        { count: Int -> "${countFormat.format(count)} ${ReflectionCopy.Items.text(language)}" }
    }
    Box(modifier.fillMaxSize().background(colors.paper), contentAlignment = Alignment.TopCenter) {
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.widthIn(max = 640.dp).fillMaxSize(),
        ) {
            ReflectionsScreenContent(
                state = listState,
                language = language,
                colors = colors,
                onBack = onBack,
                featured = selectedArticle,
                bookmarkedIds = savedIds,
                onToggleBookmark = onToggleSaved,
                onOpen = onOpen,
                select = openTheme,
                themes = themes,
                active = selectedTheme,
                notes = items,
                countFormat = countFormat,
                indexFormat = numberFormat,
                textCount = formatCount,
            )
        }
    }
}
