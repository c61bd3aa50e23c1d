/*
 * Draws the world-map panel as a column with a playback header, an optional site list, the map
 * canvas and a legend. It reads and writes selection and playback state through MutableState
 * holders passed in by the caller, so changes made here reach the caller. The header toggles
 * playback. Choosing a site or a country first stops playback and clears the presented country,
 * then changes the selection.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Implements the composable function type itself, so an instance can be passed wherever a
 * (Modifier) -> Unit content lambda is expected.
 */
private class MapContent(
    private val language: String,
    private val allowsMotion: Boolean,
    private val data: MapReport,
    private val selectedCountry: MutableState<String?>,
    private val selectedSite: MutableState<String?>,
    private val sites: List<DashboardMapSite>,
    private val geography: MapGeography?,
    private val locale: Locale?,
    private val playing: MutableState<Boolean>,
    private val presentedCountry: MutableState<String?>,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(contentModifier: Modifier) {
        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Playback can be turned on only when motion is allowed and the report has at least
            // one playable row.
            WorldMapHeader(
                language = language,
                playing = playing.value,
                enabled = allowsMotion && data.playable.isNotEmpty(),
                onPlayingChange = remember(selectedCountry, selectedSite) {
                    {
                        // The same callback handles both directions: it stops playback when
                        // playback is running and starts it otherwise.
                        if (playing.value) {
                            stopPlayback(playing, presentedCountry)
                        } else {
                            // Start playback from a clean selection
                            selectedCountry.value = null
                            selectedSite.value = null
                            playing.value = true
                        }
                    }
                },
            )

            // The site list is left out entirely when there are no sites, while the canvas is
            // still drawn.
            if (sites.isNotEmpty()) {
                WorldMapSites(
                    sites = sites,
                    data = data,
                    selectedSiteId = selectedSite.value,
                    language = language,
                    onSelect = remember(selectedSite, selectedCountry, data) {
                        { id ->
                            playing.value = false
                            presentedCountry.value = null
                            // Tapping the site that is already selected clears it. For example,
                            // with "a" selected, tapping "a" gives null, and tapping "b" gives
                            // "b".
                            selectedSite.value = if (id == selectedSite.value) null else id
                            // Choosing a site always clears the country. Choosing a country on the
                            // canvas does not clear the site.
                            selectedCountry.value = null
                        }
                    },
                )
            }

            // The canvas gets the presented country as its active country, separate from the
            // user's selected country.
            WorldMapCanvas(
                geography = geography,
                sites = sites,
                data = data,
                selectedCountry = selectedCountry.value,
                selectedSite = selectedSite.value,
                activeCountry = presentedCountry.value,
                locale = locale!!,
                language = language,
                onSelect = remember(selectedCountry) { { id -> playing.value = false; presentedCountry.value = null; selectedCountry.value = id } },
            )
            // The legend text is picked by the current language and drawn in the muted theme
            // colour.
            Text(MapCopy.Legend.text(language), color = DashboardTheme.muted, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}
