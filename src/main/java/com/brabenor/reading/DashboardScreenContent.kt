/*
 * Fills the screen with a themed BoxWithConstraints and hands its scope to DashboardBoxContent,
 * which lays out the dashboard. When a detail is selected, it also shows a dialog for it. The
 * selected detail lives in detailState: list items set it, and dismissing the dialog sets it back
 * to null, which removes the dialog on the next composition. All other inputs are passed through
 * to DashboardBoxContent unchanged.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class DashboardScreenContent(
    private val modifier: Modifier,
    private val report: DashboardReport?,
    private val labels: DashboardLabels,
    private val detailState: MutableState<DashboardDetail?>,
    private val largeFont: Boolean,
    private val onBack: () -> Unit,
    private val reload: () -> Unit,
    private val scroll: LazyListState,
    private val loadResult: DashboardLoadResult?,
    private val siteState: MutableState<String>,
    private val pageState: MutableState<DashboardPage>,
    private val contentLanguageState: MutableState<String>,
    private val contentSiteState: MutableState<String?>,
    private val contentSectionState: MutableState<String?>,
    private val highlightedSourceState: MutableState<String?>,
    private val expandedEventsState: MutableState<Boolean>,
    private val language: String,
    private val reduceMotion: Boolean,
    private val loadingState: MutableState<Boolean>,
    private val failedState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // BoxWithConstraints is needed because DashboardBoxContent chooses its wide layout from
        // the scope's maxWidth.
        BoxWithConstraints(
            modifier = modifier
                .fillMaxSize()
                .background(DashboardTheme.background),
        ) {
            DashboardBoxContent(
                largeFont = largeFont,
                labels = labels,
                onBack = onBack,
                reload = reload,
                scroll = scroll,
                loadResult = loadResult,
                report = report,
                detailState = detailState,
                siteState = siteState,
                pageState = pageState,
                contentLanguageState = contentLanguageState,
                contentSiteState = contentSiteState,
                contentSectionState = contentSectionState,
                highlightedSourceState = highlightedSourceState,
                expandedEventsState = expandedEventsState,
                language = language,
                reduceMotion = reduceMotion,
                loadingState = loadingState,
                failedState = failedState,
            ).invoke(this)
        }
        // The value is read into a local once, so the null check and the dialog both see the same
        // detail.
        val detail = detailState.value
        // The dialog also needs the report. A detail that stays set while report is null shows
        // nothing until a report is present again.
        if (detail != null && report != null) {
            // The dismiss lambda is remembered per detailState holder, so the dialog gets the same
            // callback instance across recompositions.
            val detailDismissed = remember(detailState) { { detailState.value = null } }
            DashboardDetailDialog(detail, report, labels, detailDismissed)
        }
    }
}
