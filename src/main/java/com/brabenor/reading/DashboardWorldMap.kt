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

// World map of reads per country and site, with selection state and an optional
// automatic tour through the playable countries.
@Composable
fun DashboardWorldMap(
    sites: List<DashboardMapSite>,
    language: String,
    modifier: Modifier = Modifier,
    showLegend: Boolean = false,
    reduceMotion: Boolean = false,
) {
    val context = LocalContext.current.applicationContext
    val geography by produceState<MapGeography?>(initialValue = null, context) {
        value = withContext(Dispatchers.IO) { loadMapGeography(context) }
    }
    // Until loading finishes, the report uses MapGeography.empty, and equality with it also drives
    // the loading flag below.
    val loadedGeography = geography ?: MapGeography.empty
    val report = remember(sites, loadedGeography, language) {
        MapReport(sites, loadedGeography, language)
    }
    val locale = remember(language) { Locale.forLanguageTag(language) }
    // Selections survive recreation. Playback state below is not saved, so a tour always stops
    // after recreation.
    var selectedCountry by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedSite by rememberSaveable { mutableStateOf<String?>(null) }
    var playing by remember { mutableStateOf(false) }
    var presentedCountry by remember { mutableStateOf<String?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
    val motionAllowed = !reduceMotion && ValueAnimator.areAnimatorsEnabled()
    // The tour runs only while resumed, so it pauses in the background and restarts from the first
    // country on return.
    val lifecycleResumed = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)

    fun stopPlayback() {
        playing = false
        presentedCountry = null
    }

    fun chooseCountry(countryId: String) {
        // Any manual choice ends the tour. Tapping the selected country again clears it.
        stopPlayback()
        selectedCountry = if (countryId == selectedCountry) null else countryId
    }

    // Drops the selected country when the chosen site has no value in it.
    fun chooseSite(siteId: String) {
        stopPlayback()
        selectedSite = if (siteId != selectedSite) siteId else null
        val country = selectedCountry
        if (country != null && report.rows.none { row -> row.id == country && row.values.containsKey(siteId) }) {
            selectedCountry = null
        }
    }

    LaunchedEffect(playing, motionAllowed, lifecycleResumed, report.playable) {
        // Any key change restarts the tour from the first playable country, so the previous
        // highlight is cleared before the guard decides whether to run.
        presentedCountry = null
        if (!playing || !motionAllowed || !lifecycleResumed || report.playable.isEmpty()) return@LaunchedEffect
        var index = 0
        // The loop re-checks the system animator setting every step, so turning animations off
        // mid-tour ends it and clears the highlighted country instead of leaving it on screen.
        while (ValueAnimator.areAnimatorsEnabled()) {
            presentedCountry = report.playable[index].id
            // The index wraps, so with three playable countries the tour shows 0, 1, 2, 0, … with
            // each one highlighted for 1.8 seconds.
            index = (index + 1) % report.playable.size
            delay(1_800)
        }
        presentedCountry = null
    }
    LaunchedEffect(report.rows, sites, geography) {
        // Selection is only pruned once geography has loaded, because rows built from
        // MapGeography.empty would otherwise drop a saved country selection.
        if (geography != null && report.rows.none { row -> row.id == selectedCountry }) {
            selectedCountry = null
        }
        // A selected site that has left the list is dropped.
        if (sites.none { site -> site.id == selectedSite }) selectedSite = null
    }

    val mapContent: @Composable (Modifier) -> Unit = { contentModifier ->
        Column(modifier = contentModifier.padding(12.dp)) {
            MapHeader(
                totalReadText = stringResource(
                    R.string.dashboard_map_total_reads,
                    NumberFormat.getIntegerInstance(locale).format(report.totalReads),
                ),
                activeCountryCount = report.activeCountryCount,
                mappedSiteCount = report.mappedSiteCount,
                includesDigitalReads = report.includesDigitalReads,
                canSummarize = motionAllowed && report.playable.isNotEmpty(),
                playing = playing,
                onSummarize = {
                    val startNewTour = !playing
                    if (startNewTour) presentedCountry = null
                    playing = startNewTour
                },
            )

            // When geometry fails to load, the whole map layout is replaced by the failure status.
            if (loadedGeography.unavailableReason != null) {
                WorldMapGeometryUnavailable(status = stringResource(R.string.dashboard_map_geometry_failed))
            } else {
                WorldMapLayout(
                    report = report,
                    selectedSite = selectedSite,
                    selectedCountry = selectedCountry,
                    selectedCountryForStatus = report.playable.firstOrNull { it.id == selectedCountry },
                    loading = loadedGeography == MapGeography.empty,
                    sites = sites,
                    presentedCountry = presentedCountry,
                    onSite = ::chooseSite,
                )
            }
        }
    }
    val countryContent: @Composable (Modifier) -> Unit = { contentModifier ->
        WorldMapCountries(
            report = report,
            selectedSite = selectedSite,
            selectedCountry = selectedCountry,
            locale = locale,
            language = language,
            modifier = contentModifier,
            onCountry = ::chooseCountry,
            onClear = {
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
        worldMapSurfaceContent(
            showLegend = showLegend,
            chrome = mapContent,
            content = countryContent,
        )
    }
}
