/*
 * Renders the dashboard's sticky header by passing shared Compose state to DashboardControls and
 * writing the user's choices back into it. The caller owns the mutable states, and this class only
 * holds them. Each composition reads the current site and page, builds remembered callbacks that
 * update those states, and hands both to the controls. A site change clears the content filters,
 * and a page change also moves the list.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DashboardStickyHeaderContent(
    private val report: DashboardReport,
    private val loadResult: DashboardLoadResult,
    private val labels: DashboardLabels,
    private val largeFont: Boolean,
    private val siteState: MutableState<String>,
    private val contentLanguageState: MutableState<String>,
    private val contentSiteState: MutableState<String?>,
    private val contentSectionState: MutableState<String?>,
    private val highlightedSourceState: MutableState<String?>,
    private val pageState: MutableState<DashboardPage>,
    private val scrollState: LazyListState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val siteOptions = loadResult.snapshot.sites.map { it.id }
        val selectedSite = siteState.value
        val selectedPage = pageState.value
        // Changing the site resets every content filter
        val onSiteSelected = remember(
            siteState,
            contentLanguageState,
            contentSiteState,
            contentSectionState,
            highlightedSourceState
        ) {
            { site: String ->
                siteState.value = site
                // The language filter goes back to the "all" value, while the content site,
                // section and highlight filters are cleared to null.
                contentLanguageState.value = "all"
                contentSiteState.value = null
                contentSectionState.value = null
                highlightedSourceState.value = null
            }
        }
        // The callback is keyed on the state objects, not their values, so the same lambda is
        // reused across recompositions.
        val onPageSelected = remember(pageState, scrollState) {
            { page: DashboardPage ->
                if (pageState.value != page) {
                    pageState.value = page
                    // This runs only when the page really changes, so tapping the page that is
                    // already selected keeps the current scroll position.
                    scrollState.requestScrollToItem(2)
                }
            }
        }
        DashboardControls(
            report = report,
            siteOptions = siteOptions,
            selectedSite = selectedSite,
            selectedPage = selectedPage,
            labels = labels,
            largeFont = largeFont,
            onSiteSelected = onSiteSelected,
            onPageSelected = onPageSelected
        )
    }
}
