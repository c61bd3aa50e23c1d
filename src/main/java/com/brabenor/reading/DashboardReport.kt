/*
 * Holds a dashboard report as immutable value classes: one top-level record bundles each site's
 * rows, count breakdowns, flows, terminals and months. Most nested row types build a string id on
 * every read by joining the site ID with their own key, so rows from different sites don't
 * collide. Month and Terminal also compute their derived values, partial coverage and a metrics
 * pair, when read.
 */
package com.brabenor.reading

import java.time.LocalDate

data class DashboardReport(
    val sites: List<DashboardSnapshot.Site>,
    val metrics: DashboardSnapshot.Metrics,
    val trend: List<TrendPoint>,
    val sections: List<ContentSection>,
    val pages: List<ContentPage>,
    val languageRows: List<LanguageRow>,
    val languageTotals: List<LanguageRow>,
    val availableLanguages: List<String>,
    val sources: List<CountRow>,
    val devices: List<CountRow>,
    val events: List<CountRow>,
    val countries: List<CountRow>,
    val sourceFlows: List<SourceFlow>,
    val countryFlows: List<CountryFlow>,
    val terminals: List<Terminal>,
    val webViews: Long?,
    val appViews: Long?,
    val months: List<Month>,
    val recentMonths: List<String>,
    val qualityFlags: List<String>
) {
    data class TrendPoint(
        val siteID: String,
        val date: String,
        val day: LocalDate,
        val sessions: Long?,
        val views: Long?,
        val segment: Int
    ) {
        /**
         * Joins with a slash, so siteID "a" and date "d" give "a/d".
         */
        val id: String get() = "$siteID/$date"
    }

    data class ContentSection(
        val siteID: String,
        val section: String,
        val title: String,
        val views: Long?
    ) {
        val id: String get() = "$siteID/$section"
    }

    data class ContentPage(
        val siteID: String,
        val path: String,
        val section: String,
        val title: String,
        val language: String,
        val views: Long?
    ) {
        /**
         * Plain concatenation with no separator, so siteID "a" and path "/x" give "a/x".
         */
        val id: String get() = siteID + path
    }

    data class LanguageRow(
        val siteID: String,
        val section: String?,
        val title: String,
        val language: String,
        val value: Long?
    ) {
        /**
         * A null section becomes empty, so site "a" with language "en" and no section gives
         * "a//en".
         */
        val id: String get() = "$siteID/${section.orEmpty()}/$language"
    }

    data class CountRow(
        val name: String?,
        val label: String,
        val value: Long?
    ) {
        /**
         * Name takes precedence, and the label is used only when name is null.
         */
        val id: String get() = name ?: label
        /**
         * Tests the derived id, so a row with no name whose label is one of these three strings
         * also counts as basic.
         */
        val isBasicEvent: Boolean
            get() = when (id) {
                "page_view", "session_start", "user_engagement" -> true
                else -> false
            }
    }

    data class SourceFlow(
        val siteID: String,
        val source: String,
        val value: Long?
    ) {
        val id: String get() = "$siteID/$source"
    }

    data class CountryFlow(
        val siteID: String,
        val country: String,
        val value: Long?
    ) {
        val id: String get() = "$siteID/$country"
    }

    data class Terminal(
        val id: String,
        val status: String,
        val sessions: Long?,
        val views: Long?,
        val coverage: Int,
        val expected: Int
    ) {
        /**
         * Builds a new Metrics from sessions and views on each access.
         */
        val metrics: Metrics get() = Metrics(sessions, views)

        data class Metrics(
            val sessions: Long?,
            val views: Long?
        )
    }

    data class Month(
        val month: String,
        val metrics: DashboardSnapshot.Metrics,
        val coverage: Int,
        val expected: Int,
        val through: String?,
        val first: Boolean,
        val quality: Boolean
    ) {
        val id: String get() = month
        /**
         * Any mismatch counts, so 20 of 31 is partial, and so is coverage above expected.
         */
        val partial: Boolean get() = coverage != expected
    }

    companion object {
        /**
         * Lists five terminal ids in a fixed sequence.
         */
        val terminalOrder = listOf("web", "iphone", "macos", "android", "windows")
    }
}
