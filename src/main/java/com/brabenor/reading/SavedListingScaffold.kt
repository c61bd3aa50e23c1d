/*
 * Builds a saved or recent listing screen whose layout and order choices come from
 * SharedPreferences and are held in saveable state. It caps the list's width and hands the header
 * item both the state holders and the preference keys, so the header can change and store the
 * choices. The caller's items then receive the resolved layout, order and a stacked flag.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Restores the saved layout and order choices from preferences and lays out the list below a header.
@androidx.compose.runtime.Composable
internal fun SavedListingScaffold(language: String, preferences: android.content.SharedPreferences, recent: Boolean, onBack: () -> Unit, modifier: androidx.compose.ui.Modifier = Modifier, content: androidx.compose.foundation.lazy.LazyListScope.(SavedPresentationLayout, SavedPresentationOrder, Boolean) -> Unit) {
    // The prefix keeps the two screens apart, giving keys such as "recentLayout.v1" and
    // "savedLayout.v1" and a matching test tag.
    val prefix = if (recent) "recent" else "saved"
    val layoutKey = "${prefix}Layout.v1"
    val orderKey = "${prefix}Order.v1"
    // Keying on prefix makes a change of recent reread the stored value; otherwise the saved state
    // wins, including across configuration changes.
    val layoutState = androidx.compose.runtime.saveable.rememberSaveable(prefix) { androidx.compose.runtime.mutableStateOf(preferences.getString(layoutKey, null) ?: SavedPresentationLayout.Compact.name) }
    val layoutValue by layoutState
    val orderState = androidx.compose.runtime.saveable.rememberSaveable(prefix) { androidx.compose.runtime.mutableStateOf(preferences.getString(orderKey, null) ?: SavedPresentationOrder.Original.name) }
    val orderValue by orderState
    // An unknown stored name falls back to Compact instead of throwing, as valueOf would.
    val layout = SavedPresentationLayout.entries.firstOrNull { it.name == layoutValue } ?: SavedPresentationLayout.Compact
    val order = SavedPresentationOrder.entries.firstOrNull { it.name == orderValue } ?: SavedPresentationOrder.Original
    val palette = savedPalette()
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    androidx.compose.foundation.layout.BoxWithConstraints(modifier.fillMaxSize().background(palette.paper), contentAlignment = androidx.compose.ui.Alignment.TopCenter) {
        // At 318dp and font scale 1.0, compactWidth and stacked are both true; at 400dp and 1.3,
        // both are false.
        val compactWidth = maxWidth >= 315.dp && androidx.compose.ui.platform.LocalDensity.current.fontScale <= 1.15f
        val stacked = maxWidth < 320.dp || androidx.compose.ui.platform.LocalDensity.current.fontScale >= 1.45f
        androidx.compose.foundation.lazy.LazyColumn(Modifier.widthIn(max = 640.dp).fillMaxSize().testTag("$prefix-content-scroll"), state = listState, contentPadding = androidx.compose.foundation.layout.PaddingValues(start = 22.dp, top = 9.dp, end = 22.dp, bottom = 18.dp)) {
            item(key = "saved-list-header") { SavedListingItemContent(language, recent, prefix, compactWidth, palette, onBack, layout, order, layoutState, preferences, layoutKey, orderState, orderKey)(this) }
            content(layout, order, stacked)
        }
    }
}
