/*
 * Picks a stacked or side-by-side arrangement for the site cards from the measured width and the
 * user's font scale, then renders one card per site. A card is marked selected when its id equals
 * selectedSite, so a null selectedSite selects none.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

// Lays out the map's site cards in a row, or stacks them in a column when the font scale is
// large or the row would be narrower than 88dp per site.
@Composable
internal fun WorldMapSites(
    sites: List<DashboardMapSite>,
    data: MapReport,
    selectedSite: String?,
    language: String,
    onSelect: (String) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val fontScale = LocalDensity.current.fontScale
        // With 4 sites the threshold is 352dp, so a 340dp width stacks. With no sites the
        // threshold is 0dp and the row is used unless the font scale is large.
        val stacked = fontScale >= 1.45f || maxWidth < 88.dp * sites.size
        if (stacked) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                sites.forEach { site ->
                    WorldSiteCard(
                        site, data, selectedSite == site.id,
                        stacked, language, Modifier.fillMaxWidth(), onSelect,
                    )
                }
            }
        } else {
            // Each card gets weight(1f), so the row's width is split equally among the cards,
            // while stacked cards fill the full width instead.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                sites.forEach { site ->
                    WorldSiteCard(
                        site, data, selectedSite == site.id,
                        stacked, language, Modifier.weight(1f), onSelect,
                    )
                }
            }
        }
    }
}
