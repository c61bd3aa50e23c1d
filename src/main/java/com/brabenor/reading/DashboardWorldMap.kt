/*
 * Draws a dashboard card that shows reads per country and per site on a world map, next to a list
 * of countries. DashboardWorldMap loads the map geography off the main thread and builds a
 * MapReport from the sites, the geography and the language. It holds the selected country and site
 * and the playback state, and passes them with callbacks to MapHeader, WorldMapLayout and
 * WorldMapCountries, which worldMapSurfaceContent arranges. One effect steps presentedCountry
 * through report.playable every 1.8 seconds while playback may run, and another clears selections
 * that the current data no longer contains. Any country or site chosen by hand stops the tour.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlin.math.max

// World map of reads per country and site, with selection state and an optional
// automatic tour through the playable countries.
@Composable
fun DashboardWorldMap(
    sites: List<DashboardMapSite>,
    language: String,
    modifier: Modifier = Modifier,
    wide: Boolean = false,
    reduceMotion: Boolean = false,
) {
    val context = LocalContext.current.applicationContext
    // produceState starts at null and runs loadGeography on the IO dispatcher, keyed on the
    // application context; the load coroutine is cancelled if that key changes or the card leaves
    // composition.
    val geography by produceState<MapGeography?>(initialValue = null, context) {
        value = withContext(Dispatchers.IO) { loadGeography(context) }
    }
    // Until loading finishes, the report uses MapGeography.Empty, and equality with it also drives
    // the loading flag below.
    val loadedGeography = geography ?: MapGeography.Empty
    // The report is rebuilt only when sites, geography or language change, so selection and
    // playback changes reuse the same rows.
    val report = remember(sites, loadedGeography, language) {
        MapReport(sites, loadedGeography, language)
    }
    // The locale comes from the language tag and drives number formatting and the country display
    // names below.
    val locale = remember(language) { Locale.forLanguageTag(language) }
    // Both selections are saveable, so they survive recreation, while playing and presentedCountry
    // use plain remember and reset to off and null.
    var selectedCountry by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedSite by rememberSaveable { mutableStateOf<String?>(null) }
    var playing by remember { mutableStateOf(false) }
    var presentedCountry by remember { mutableStateOf<String?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
    // Motion is off when the caller asks for reduced motion or the system has animators disabled;
    // this value is read again on each recomposition.
    val motionAllowed = !reduceMotion && ValueAnimator.areAnimatorsEnabled()
    // This becomes an effect key, so leaving the resumed state cancels a running tour and
    // returning to it starts the tour again.
    val lifecycleResumed = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)

    // Clearing presentedCountry together with playing removes the tour highlight at once, without
    // waiting for the effect to restart.
    fun stopPlayback() {
        playing = false
        presentedCountry = null
    }

    fun chooseCountry(countryId: String) {
        stopPlayback()
        // Choosing the selected country again toggles it off: with "FR" selected, choosing "FR"
        // gives null, and choosing "DE" gives "DE".
        selectedCountry = if (countryId == selectedCountry) null else countryId
    }

    // Drops the selected country when the chosen site has no value in it.
    fun chooseSite(siteId: String) {
        stopPlayback()
        selectedSite = if (siteId != selectedSite) siteId else null
        // Copying to a local allows the null check to smart-cast, and the check below uses the
        // tapped siteId even when the tap has just cleared selectedSite.
        val country = selectedCountry
        if (country != null && report.rows.none { row -> row.id == country && row.values.containsKey(siteId) }) {
            selectedCountry = null
        }
    }

    // Any change in these keys restarts the effect, and the restart first clears presentedCountry,
    // so every tour begins again at index 0.
    LaunchedEffect(playing, motionAllowed, lifecycleResumed, report.playable) {
        presentedCountry = null
        if (!playing || !motionAllowed || !lifecycleResumed || report.playable.isEmpty()) return@LaunchedEffect
        var index = 0
        // The animator setting is checked again on every pass, so disabling animations during a
        // tour ends the loop and clears the highlight below.
        while (ValueAnimator.areAnimatorsEnabled()) {
            presentedCountry = report.playable[index].id
            // The modulo wraps the index: with three playable countries the order is 0, 1, 2, 0
            // and so on, each shown for 1800 ms before the next.
            index = (index + 1) % report.playable.size
            delay(1_800)
        }
        presentedCountry = null
    }
    LaunchedEffect(report.rows, sites, geography) {
        // The country check waits for real geography, because a report built from
        // MapGeography.Empty could lack the saved country and would drop it too early; the site
        // check runs every time.
        if (geography != null && report.rows.none { row -> row.id == selectedCountry }) {
            selectedCountry = null
        }
        if (sites.none { site -> site.id == selectedSite }) selectedSite = null
    }

    // The surface layout supplies the modifier, so the same content can be placed in both the wide
    // and the narrow arrangement.
    val mapContent: @Composable (Modifier) -> Unit = { contentModifier ->
        Column(modifier = contentModifier.padding(12.dp)) {
            // The playback control is offered only when motion is allowed and some country can be
            // played; toggling it on clears any leftover highlight before the tour begins.
            MapHeader(
                language = language,
                totalReadText = stringResource(
                    R.string.dashboard_map_total_reads,
                    NumberFormat.getIntegerInstance(locale).format(report.totalReads),
                ),
                activeCountryCount = report.activeCountryCount,
                mappedSiteCount = report.mappedSiteCount,
                hasUnlocatedReads = report.includesUnlocatedReads,
                hasPlayback = motionAllowed && report.playable.isNotEmpty(),
                playing = playing,
                onTogglePlayback = {
                    val startNewTour = !playing
                    if (startNewTour) presentedCountry = null
                    playing = startNewTour
                },
            )

            // A failure reason replaces the whole map layout, including the site chips and the
            // loading spinner, with a single message.
            if (loadedGeography.unavailableReason != null) {
                WorldMapGeometryUnavailable(status = stringResource(R.string.dashboard_map_geometry_failed))
            } else {
                // Loading is true exactly while the placeholder geography is in use, and the
                // status text is set only when the selected country is among the playable ones.
                WorldMapLayout(
                    report = report,
                    selectedSite = selectedSite,
                    selectedCountry = selectedCountry,
                    selectedCountryForStatus = report.playable.firstOrNull { it.id == selectedCountry },
                    loading = loadedGeography == MapGeography.Empty,
                    sites = sites,
                    presentedCountry = presentedCountry,
                    onSite = ::chooseSite,
                    onCountry = ::chooseCountry,
                    geography = loadedGeography,
                    locale = locale,
                    language = language,
                )
            }
        }
    }
    // Show all clears both selections and stops the tour, bringing the list back to every row
    // unfiltered.
    val countryContent: @Composable (Modifier) -> Unit = { contentModifier ->
        WorldMapCountries(
            report = report,
            valueKey = selectedSite,
            selectedId = selectedCountry,
            locale = locale,
            language = language,
            modifier = contentModifier,
            onSelect = ::chooseCountry,
            onShowAll = {
                selectedCountry = null
                selectedSite = null
                stopPlayback()
            },
        )
    }

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("dashboard-world-map"),
        shape = RoundedCornerShape(22.dp),
        color = DashboardTheme.surface.copy(alpha = .96f),
        border = BorderStroke(1.dp, DashboardTheme.line.copy(alpha = .85f)),
    ) {
        // The wide flag decides how the map and the country list are placed inside the card.
        worldMapSurfaceContent(
            wide = wide,
            mapContent = mapContent,
            countryContent = countryContent,
        )
    }
}

@Composable
internal fun WorldMapCountries(
    report: MapReport,
    valueKey: String?,
    selectedId: String?,
    locale: Locale,
    language: String,
    modifier: Modifier,
    onSelect: (String) -> Unit,
    onShowAll: () -> Unit,
) {
    // Only rows that carry a value for the chosen key are listed; a null key lists every row.
    val rows = remember(report, valueKey) {
        report.rows.filter { row -> valueKey == null || row.values.containsKey(valueKey) }
    }
    // The selected row is looked up among all report rows, not the filtered ones, so its details
    // still show when the site filter hides it from the list.
    val selectedRow = remember(report, selectedId) {
        report.rows.firstOrNull { it.id == selectedId }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = MapCopy.Countries.text(language),
                modifier = Modifier.weight(1f).semantics { heading() },
                color = DashboardTheme.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 22.sp,
            )
            // Show all appears only while a country or a site is chosen, with a minimum height of
            // 44 dp so the tap target stays usable.
            if (selectedId != null || valueKey != null) {
                Text(
                    text = MapCopy.ShowAll.text(language),
                    modifier = Modifier
                        .heightIn(min = 44.dp)
                        .clickable(role = Role.Button, onClick = onShowAll)
                        .padding(horizontal = 4.dp, vertical = 14.dp),
                    color = DashboardTheme.cyan,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 15.sp,
                )
            }
        }
        Text(
            text = MapCopy.Subtotals.text(language),
            color = DashboardTheme.muted,
            fontSize = 12.sp,
            lineHeight = 17.sp,
        )
        // The located count is the number of playable rows and the unlocated figure comes from
        // report.unlocated; neither line appears when the report has no rows.
        if (report.rows.isNotEmpty()) {
            Text(
                text = MapCopy.Located.text(language) + " " +
                    dashboardNumber(report.playable.size.toLong(), language) + "  \u00b7  " +
                    MapCopy.UnlocatedItems.text(language) + " " +
                    dashboardNumber(report.unlocated.toLong(), language),
                color = DashboardTheme.muted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        selectedRow?.let { row ->
            WorldCountryDetails(row, locale, language)
        }
        Column(modifier = Modifier.testTag("dashboard-world-countries")) {
            rows.forEach { row ->
                val isSelected = selectedId == row.id
                // Each row's test tag lowercases the id with Locale.ROOT, so the tag does not
                // change with the device locale, and the selected semantics let accessibility
                // services announce the current choice.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 50.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(
                            if (isSelected) DashboardTheme.cyan.copy(alpha = 0.08f) else Color.Transparent,
                        )
                        .testTag("dashboard-world-country-" + row.id.lowercase(Locale.ROOT))
                        .semantics { selected = isSelected }
                        .clickable(role = Role.Button) { onSelect(row.id) }
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = row.displayName(locale, language),
                            color = DashboardTheme.ink,
                            fontSize = 15.sp,
                            lineHeight = 20.sp,
                        )
                        // The unlocated label shows when the row has no feature or its feature has
                        // no point.
                        if (row.feature?.point == null) {
                            Text(
                                text = MapCopy.Unlocated.text(language),
                                color = DashboardTheme.muted,
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                            )
                        }
                    }
                    // The amount comes from row.value with the current key, so the figure follows
                    // the site filter along with the row list.
                    Text(
                        text = dashboardNumber(row.value(valueKey), language),
                        color = DashboardTheme.ink,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 20.sp,
                    )
                    // The chevron is decorative, so it has no content description, and it turns 90
                    // degrees to mark the selected row.
                    Icon(
                        imageVector = ReaderGlyph.Chevron.icon,
                        contentDescription = null,
                        modifier = Modifier.size(13.dp).rotate(if (isSelected) 90f else 0f),
                        tint = DashboardTheme.muted,
                    )
                }
                HorizontalDivider(color = DashboardTheme.line)
            }
        }
    }
}

/**
 * The summary line joins its parts with " · ", and listOfNotNull drops the unlocated note when no
 * reads lack a location.
 */
@Composable
internal fun MapHeader(
    language: String,
    totalReadText: String,
    activeCountryCount: Int,
    mappedSiteCount: Int,
    hasUnlocatedReads: Boolean,
    hasPlayback: Boolean,
    playing: Boolean,
    onTogglePlayback: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // WorldMapHeader receives the playback flags and the toggle callback, while this
        // composable adds the summary text under it.
        WorldMapHeader(language, playing, hasPlayback, onTogglePlayback)
        Text(
            listOfNotNull(
                totalReadText,
                dashboardNumber(activeCountryCount.toLong(), language) + " " + MapCopy.LocatedRegions.text(language),
                dashboardNumber(mappedSiteCount.toLong(), language) + " " + dashboardText(language, "平台有记录", "platforms with records"),
                MapCopy.UnlocatedItems.text(language).takeIf { hasUnlocatedReads },
            ).joinToString(" · "),
            modifier = Modifier.testTag("dashboard-world-total"),
            color = DashboardTheme.secondary,
            fontSize = 12.sp,
        )
    }
}

/**
 * Shows the geometry failure text in amber, padded vertically and tagged for tests.
 */
@Composable
internal fun WorldMapGeometryUnavailable(status: String) {
    Text(status, Modifier.padding(vertical = 24.dp).testTag("dashboard-world-geometry-failed"), color = DashboardTheme.amber, fontSize = 13.sp)
}

/**
 * Site chips appear only when there are sites, and a spinner stands in for the canvas until the
 * geography has loaded.
 */
@Composable
internal fun WorldMapLayout(
    report: MapReport,
    selectedSite: String?,
    selectedCountry: String?,
    selectedCountryForStatus: MapRow?,
    loading: Boolean,
    sites: List<DashboardMapSite>,
    presentedCountry: String?,
    onSite: (String) -> Unit,
    onCountry: (String) -> Unit,
    geography: MapGeography,
    locale: Locale,
    language: String,
) {
    Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (sites.isNotEmpty()) WorldMapSites(sites, report, selectedSite, language, onSite)
        if (loading) {
            CircularProgressIndicator(Modifier.testTag("dashboard-world-loading"), color = DashboardTheme.cyan)
        } else {
            WorldMapCanvas(geography, sites, report, selectedCountry, selectedSite, presentedCountry, locale, language, onCountry)
        }
        // The display name of the selected playable country appears under the map as status text.
        selectedCountryForStatus?.let { Text(it.displayName(locale, language), color = DashboardTheme.cyan, fontSize = 12.sp) }
        Text(MapCopy.Legend.text(language), color = DashboardTheme.muted, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

/**
 * The value returned by MapBoxContent is invoked at once, so this composable emits whatever
 * content that value produces.
 */
@Composable
internal fun worldMapSurfaceContent(
    wide: Boolean,
    mapContent: @Composable (Modifier) -> Unit,
    countryContent: @Composable (Modifier) -> Unit,
) = MapBoxContent(wide, mapContent, countryContent)()
