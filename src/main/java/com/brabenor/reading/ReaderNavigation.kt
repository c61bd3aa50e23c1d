/*
 * Renders one surface holding the reader's destination switcher. When collapsed it shows a single
 * button for the current tab that calls onExpand; otherwise it shows every Destination entry as a
 * ReaderTabItem, in a column for the side layout or a row for the bottom one. The caller owns the
 * selected tab, since selection is computed from tab and taps are reported through onTab.
 */
package com.brabenor.reading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Draws the reader's navigation bar in either a collapsed, side or bottom layout.
@Composable
internal fun ReaderNavigation(
    language: String,
    tab: Destination,
    onTab: (Destination) -> Unit,
    collapsed: Boolean,
    side: Boolean,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the bottom layout is capped at 440 dp and stretched up to that width. The side and
    // collapsed layouts keep the caller's modifier unchanged, and the side bar uses a 25 dp corner
    // radius instead of 34 dp.
    Surface(
        modifier = modifier.then(if (side || collapsed) Modifier else Modifier.widthIn(max = 440.dp).fillMaxWidth()),
        shape = RoundedCornerShape(if (side) 25.dp else 34.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
        shadowElevation = 4.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        // collapsed is checked before side, so a collapsed bar shows the single button even when
        // side is true.
        if (collapsed) {
            val expandLabel = localized(
                language,
                "\u5c55\u5f00\u5bfc\u822a",
                "Expand navigation",
                "\u30ca\u30d3\u3092\u5c55\u958b",
                "\ud0d0\uc0c9 \ud3bc\uce58\uae30",
                "\u0e02\u0e22\u0e32\u0e22\u0e01\u0e32\u0e23\u0e19\u0e33\u0e17\u0e32\u0e07",
                "M\u1edf \u0111i\u1ec1u h\u01b0\u1edbng",
                "Buka navigasi"
            )
            // Tapping this button only calls onExpand and does not change tab. The icon it shows
            // is the current tab's, passed along with expandLabel.
            IconButton(onClick = onExpand, modifier = Modifier.size(58.dp)) {
                NavigationIcon(tab, expandLabel)
            }
        } else if (side) {
            Column(Modifier.padding(4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Destination.entries.forEach { destination ->
                    ReaderTabItem(
                        destination = destination,
                        selected = destination == tab,
                        language = language,
                        onClick = { onTab(destination) },
                    )
                }
            }
        } else {
            Row(Modifier.padding(4.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                // weight(1f) gives each tab an equal share of the row's width. The column version
                // has no weight, so its items keep their own size.
                Destination.entries.forEach { destination ->
                    ReaderTabItem(
                        destination = destination,
                        selected = destination == tab,
                        language = language,
                        onClick = { onTab(destination) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
