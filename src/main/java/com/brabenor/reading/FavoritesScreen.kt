/*
 * Renders the saved-bookmarks screen. Bookmarks are counted per section, and a category rail
 * offers "all" plus each listed section that has bookmarks. The chosen filter narrows the list
 * before the scaffold's order sorts it into rows. The filter survives recreation and falls back to
 * "all" once its section empties.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance

/**
 * Fixed chip order for the rail; a section missing here never gets a chip, though its bookmarks
 * still show under "all".
 */
private val savedSections = listOf("journal", "papers", "books", "blog", "meditation", "skills")

@Composable
fun FavoritesScreen(
    bookmarks: List<Entry>,
    language: String,
    preferences: SharedPreferences,
    portable: PortableOffline,
    onOpen: (Entry) -> Unit,
    onBack: () -> Unit,
    onToggleBookmark: (Entry) -> Unit,
    modifier: Modifier = Modifier,
) {
    var filter by rememberSaveable { mutableStateOf("all") }
    val counts = remember(bookmarks) { bookmarks.groupingBy { it.section }.eachCount() }
    // For example, counts {books=2, journal=1} yields ["all", "journal", "books"].
    val filters = remember(counts) { listOf("all") + savedSections.filter { it in counts } }
    // Fall back to "all" when the saved filter's section no longer has any bookmarks.
    val selectedFilter = filter.takeIf { it in filters } ?: "all"
    // The insertion-ordered id set is handed to the rows so each one can show its saved state.
    val savedIds = remember(bookmarks) { bookmarks.mapTo(LinkedHashSet()) { it.id } }
    // Writes the fallback back into the saved state so it matches what is shown; the comparison
    // skips needless writes.
    LaunchedEffect(selectedFilter) {
        if (filter != selectedFilter) filter = selectedFilter
    }
    SavedListingScaffold(
        language,
        preferences,
        false,
        onBack,
        modifier,
    ) { layout, order, stacked ->
        if (bookmarks.isEmpty()) {
            item(key = "saved-empty") { SavedEmptyState(language, false) }
        }
        else {
            item(key = "saved-filters") {
                SavedCategoryRail(filters, selectedFilter, bookmarks.size, counts, language) { filter = it }
            }
            val visible = if (selectedFilter == "all") {
                bookmarks
            }
            else {
                bookmarks.filter { it.section == selectedFilter }
            }
            // Sorting runs after filtering, so the heading's count equals the rows shown.
            val displayed = order.apply(visible, language)
            item(key = "saved-index") { SavedIndexHeading(if (selectedFilter == "all") SavedCopy.AllSaved.inLanguage(language) else sectionName(selectedFilter, language), displayed.size, language) }
            savedListRows(
                displayed,
                layout,
                stacked,
                language,
                portable,
                false,
                savedIds,
                onOpen,
                onToggleBookmark,
            )
        }
    }
}

@Composable
fun savedPalette(): SavedPalette {
    // A background luminance under 0.5 counts as dark, and the palette is rebuilt only when that
    // flips.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    return remember(isDarkTheme) { SavedPalette(isDarkTheme) }
}
