/*
 * Builds the dashboard body inside a BoxWithConstraints scope: a backdrop sized to the box, then a
 * column with the top bar, a divider and a width-capped lazy list. The list always starts with a
 * masthead. When both the load result and the report are present, it adds metadata, a sticky
 * controls header and the report for the current page; otherwise it adds a single state item with
 * a retry action. Page, filter, detail and expansion choices live in MutableState holders owned by
 * the caller, so child composables write them and the caller sees the changes.
 */
package com.brabenor.reading

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Keeps no state of its own beyond the references it is given, and invoke must run inside
 * BoxWithConstraints content because it reads the scope's maxWidth and needs matchParentSize.
 */
internal class DashboardBoxContent(
    private val largeFont: Boolean,
    private val labels: DashboardLabels,
    private val onBack: () -> Unit,
    private val reload: () -> Unit,
    private val scroll: LazyListState,
    private val loadResult: DashboardLoadResult?,
    private val report: DashboardReport?,
    private val detailState: MutableState<DashboardDetail?>,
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
    /**
     * The opt-in is needed because stickyHeader is experimental foundation API.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Roomier layout only when the screen is wide and the font isn't enlarged.
        val wide = scope.maxWidth >= 690.dp && !largeFont
        // matchParentSize belongs to the box scope, hence with(scope), and it sizes the backdrop
        // to the box without changing the box's measured size.
        DashboardBackdrop(modifier = with(scope) { Modifier.matchParentSize() })
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Reading loadingState here makes the top bar recompose whenever loading starts or
            // ends.
            DashboardTopBar(
                labels = labels,
                refreshing = loadingState.value,
                onBack = onBack,
                onRefresh = reload,
            )
            DashboardDivider()
            // The list builder is remembered, so LazyColumn keeps the same lambda until one of
            // these keys changes. The state holders are keys by identity, not by value.
            // loadingState and failedState are not keys at all; their values are read inside the
            // item lambdas instead.
            val content: LazyListScope.() -> Unit = remember(
                labels,
                largeFont,
                loadResult,
                report,
                detailState,
                siteState,
                pageState,
                contentLanguageState,
                contentSiteState,
                contentSectionState,
                highlightedSourceState,
                scroll,
                wide,
                expandedEventsState,
                language,
                reduceMotion,
            ) {
                {
                    // The masthead comes first whether the data has loaded, is loading or has
                    // failed.
                    item(key = "dashboard-masthead") { DashboardMasthead(labels, largeFont) }
                    // Both values must be non-null; if either is missing, the list holds only the
                    // masthead and the state item.
                    if (loadResult != null && report != null) {
                        item(key = "dashboard-metadata") {
                            DashboardMetadata(
                                result = loadResult,
                                report = report,
                                labels = labels,
                                loading = loadingState.value,
                                failed = failedState.value,
                                showDetail = { detailState.value = it },
                            )
                        }
                        // The controls stay pinned at the top while the report scrolls beneath
                        // them, and the header's index is passed through to its content.
                        stickyHeader(key = "dashboard-controls") { index ->
                            DashboardStickyHeaderContent(
                                report = report,
                                loadResult = loadResult,
                                labels = labels,
                                largeFont = largeFont,
                                siteState = siteState,
                                contentLanguageState = contentLanguageState,
                                contentSiteState = contentSiteState,
                                contentSectionState = contentSectionState,
                                highlightedSourceState = highlightedSourceState,
                                pageState = pageState,
                                scrollState = scroll,
                            ).invoke(this, index)
                        }
                        // The key carries the page name, so switching page gives the report a new
                        // item key. The old item's remembered state is then discarded rather than
                        // reused for the new page.
                        item(
                            key = "dashboard-report:${pageState.value.name}",
                        ) {
                            DashboardScreenItem(
                                report = report,
                                labels = labels,
                                largeFont = largeFont,
                                wide = wide,
                                detail = detailState,
                                contentLanguage = contentLanguageState,
                                contentSite = contentSiteState,
                                contentSection = contentSectionState,
                                highlightedSource = highlightedSourceState,
                                expandedEvents = expandedEventsState,
                                language = language,
                                reduceMotion = reduceMotion,
                                page = pageState,
                                site = siteState,
                            )
                        }
                    } else {
                        // The retry action calls the same reload as the top bar's refresh button.
                        item(key = "dashboard-state") {
                            DashboardStateItem(
                                labels = labels,
                                onRetry = reload,
                                loading = loadingState.value,
                            )
                        }
                    }
                }
            }
            // The list is capped at 1140 dp and centred by the column's horizontal alignment, with
            // 32 dp of bottom padding so the last item clears the screen edge.
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 1140.dp)
                    .fillMaxSize()
                    .testTag("dashboard-scroll"),
                state = scroll,
                contentPadding = PaddingValues(
                    start = if (wide) 25.dp else 20.dp,
                    end = if (wide) 25.dp else 20.dp,
                    bottom = 32.dp,
                ),
                content = content,
            )
        }
    }
}
