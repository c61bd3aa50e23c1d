/*
 * Supplies small pieces of the browse list: a key-based text lookup, a heading block for the wide
 * list and a scrollable row of category chips. Every text comes from UiText entries or localized
 * calls, with the caller's language code passed straight through. The chip row only reports taps
 * through a callback, so the selected state stays with the caller.
 */
package com.brabenor.reading

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Texts of the browse list looked up by key. */
internal object Dictionaries {
    /**
     * Unknown keys fall back to the key itself, so a missing entry shows its raw key on screen
     * instead of failing.
     */
    fun t(language: String, key: String): String = when (key) {
        "noResult" -> UiText.NO_MATCH.inLanguage(language)
        "reset" -> localized(language, "重置", "Reset", "リセット", "초기화", "รีเซ็ต", "Đặt lại", "Atur ulang")
        else -> key
    }
}

/** Heading of the dense (wide) browse list: the library title, its description and count. */
@Composable
internal fun DesktopHero(language: String, entries: List<Entry>) {
    Column(Modifier.padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(UiText.LIBRARY.inLanguage(language), Modifier.semantics { heading() }, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        Text(UiText.HERO_DESCRIPTION.inLanguage(language), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        // The count is taken from entries.size, so a filtered list passed in shows the filtered
        // count.
        Text(UiText.ITEM_COUNT.inLanguage(language, entries.size), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}

/** Category chips of a section (id to name); none show for an empty map. */
@Composable
internal fun CategoryStrip(categories: Map<String, String>, section: String, language: String, selected: String?, onSelect: (String) -> Unit) {
    // Returning before the Row means an empty map adds no padding, scroll state or test tag to the
    // layout.
    if (categories.isEmpty()) return
    // The section is part of the test tag, so each section's strip can be found on its own.
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp).testTag("browse-categories-$section"), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Chips follow the map's iteration order, and a chip is selected only when its id equals
        // selected, so a null selected marks none. Tapping an already selected chip still calls
        // onSelect with its id.
        for ((id, name) in categories) FilterChip(selected == id, { onSelect(id) }, { Text(name) }, shape = RoundedCornerShape(24.dp))
    }
}
