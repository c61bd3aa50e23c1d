/*
 * Renders one dashboard list item by composing only the page selected in page.value, then adding
 * the same footer of notes under every page. All mutable state comes in as MutableState holders
 * owned by the caller; the lambdas passed to each page write back into them, and the resulting
 * recomposition redraws this item. On the content page, the language, site and section holders act
 * together as one filter, so every callback there updates them as a group.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** List item of the dashboard: the selected page followed by the data-source notes. */
@Composable
internal fun LazyItemScope.DashboardScreenItem(
    report: DashboardReport,
    labels: DashboardLabels,
    largeFont: Boolean,
    wide: Boolean,
    detail: MutableState<DashboardDetail?>,
    contentLanguage: MutableState<String>,
    contentSite: MutableState<String?>,
    contentSection: MutableState<String?>,
    highlightedSource: MutableState<String?>,
    expandedEvents: MutableState<Boolean>,
    language: String,
    reduceMotion: Boolean,
    page: MutableState<DashboardPage>,
    site: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(top = 20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Only the matching branch is composed, so switching pages removes the previous page's
        // composables and any state they remembered internally.
        when (page.value) {
            DashboardPage.Overview -> {
                // The last argument is 1 whenever largeFont is set, even if wide is too; otherwise
                // it is 4 when wide, else 2.
                DashboardKpis(
                    report.metrics,
                    site.value == "all",
                    labels,
                    if (largeFont) 1 else if (wide) 4 else 2
                )
                DashboardDataBrief(report, labels)
                // The overview chooses which detail to open; the lambda stores that value
                // unchanged in the shared detail holder.
                DashboardOverview(
                    report,
                    labels,
                    wide,
                    largeFont,
                    { detail.value = it }
                )
            }
            DashboardPage.Content -> {
                // The third argument is true as soon as either site or section is non-null.
                // Picking a language also resets both, so a site or section chosen under the old
                // language does not stay active.
                DashboardContentScope(
                    report.availableLanguages,
                    contentLanguage.value,
                    contentSite.value != null || contentSection.value != null,
                    labels,
                    {
                        contentLanguage.value = it
                        contentSite.value = null
                        contentSection.value = null
                    },
                    {
                        // Clearing resets only site and section; the chosen language is kept.
                        contentSite.value = null
                        contentSection.value = null
                    }
                )
                // The fifth argument is true for a single-site report even when no filter is set;
                // with two sites it becomes true only once a site or section is chosen.
                DashboardContent(
                    report,
                    labels,
                    wide,
                    contentLanguage.value,
                    report.sites.size == 1 || contentSite.value != null || contentSection.value != null,
                    {
                        // Selecting the already selected tile clears the filter
                        if (contentSite.value == it.site && contentSection.value == it.section) {
                            // Example: with the filter at (a, x), tapping tile (a, x) clears both
                            // fields, while tapping (b, x) switches the filter to (b, x).
                            contentSite.value = null
                            contentSection.value = null
                        } else {
                            contentSite.value = it.site
                            contentSection.value = it.section
                        }
                    },
                    { detail.value = DashboardDetail.Sections }
                )
            }
            DashboardPage.Audience -> {
                // Highlighting stores whatever value the audience page passes, and the events
                // toggle flips the current boolean.
                DashboardAudience(
                    report,
                    labels,
                    wide,
                    highlightedSource.value,
                    expandedEvents.value,
                    { highlightedSource.value = it },
                    { expandedEvents.value = !expandedEvents.value }
                )
            }
            DashboardPage.Terminals -> DashboardTerminals(
                report,
                labels,
                site.value == "all",
                wide,
                largeFont
            )
            // Keying on site.value makes the map's composition restart, with fresh remembered
            // state, whenever the selected site changes.
            DashboardPage.World -> key(site.value) {
                // Each site gets only the country flows whose siteID matches its id, so flows for
                // a, a and b give site a two regions and a site with no flows an empty list. The
                // list is rebuilt on every recomposition.
                DashboardWorldMap(
                    report.sites.map { item ->
                        DashboardMapSite(
                            id = item.id,
                            name = dashboardSiteName(item.id, language),
                            domain = item.domain,
                            regions = report.countryFlows
                                .filter { it.siteID == item.id }
                                .map { DashboardMapRegion(it.country, it.value) }
                        )
                    },
                    language,
                    wide = wide,
                    reduceMotion = reduceMotion
                )
            }
        }
        // The notes sit outside the when block, so they appear under every page, with tighter
        // spacing than the page sections above.
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            DashboardDivider()
            DashboardNote(labels.t("Google Analytics Data API 只读聚合 · 非实时", "Google Analytics Data API · Read-only aggregates · Not real-time"))
            DashboardNote(labels.t("各平台用户数合计未跨平台去重", "Combined users are not deduplicated across platforms."))
        }
    }
}
