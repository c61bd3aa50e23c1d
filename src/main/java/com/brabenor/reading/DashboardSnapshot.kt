/*
 * Models a dashboard snapshot: a date range, per-site metrics with optional breakdowns, and
 * optional monthly history per site. decode builds a snapshot from JSON text through
 * parseDashboard. report picks sites in the fixed siteOrder, optionally narrowed to one site id,
 * and hands them with the monthly history and filters to dashboardReport. Metrics.aggregate merges
 * several metric rows into one, and Site.terminal resolves a terminal's status with fallbacks when
 * no explicit entry exists.
 */
package com.brabenor.reading

import java.time.Instant
import org.json.JSONException
import org.json.JSONObject

data class DashboardSnapshot(
    val dateRange: Range,
    val generatedAt: Instant,
    val timeZone: String,
    val sites: List<Site>,
    val monthlyHistory: History?
) {
    data class Range(
        val start: String,
        val end: String
    )

    data class History(
        val start: String,
        val end: String,
        val sites: List<Platform>
    ) {
        data class Platform(
            val id: String,
            val months: List<Record>
        ) {
            data class Record(
                val month: String,
                val metrics: Metrics,
                val dataQuality: Map<String, Boolean>
            )
        }
    }

    data class Site(
        val id: String,
        val domain: String,
        val status: String,
        val timeZone: String,
        val metrics: Metrics,
        val daily: List<Day>?,
        val pages: List<Page>?,
        val sources: List<DashboardReport.CountRow>?,
        val countries: List<DashboardReport.CountRow>?,
        val devices: List<DashboardReport.CountRow>?,
        val languages: List<DashboardReport.CountRow>?,
        val events: List<DashboardReport.CountRow>?,
        val dataQuality: Map<String, Boolean>,
        val terminals: Map<String, TerminalData>?
    ) {
        /**
         * An explicit entry in terminals always wins. Otherwise "web" is built from the site's own
         * sessions and views. A "personal" site with no terminals map gets placeholder statuses
         * for iphone, android and macos. Any other key falls through to "undeveloped" with null
         * counts.
         */
        fun terminal(key: String): TerminalData {
            terminals?.get(key)?.let { return it }
            if (key == "web") return TerminalData("ready", metrics.sessions, metrics.views)
            if (terminals == null && id == "personal") {
                if (key == "iphone") return TerminalData("pending_setup", null, null)
                if (key == "android" || key == "macos") return TerminalData("awaiting_snapshot", null, null)
            }
            return TerminalData("undeveloped", null, null)
        }

        data class TerminalData(
            val status: String,
            val sessions: Long?,
            val views: Long?
        )

        data class Day(
            val date: String,
            val sessions: Long?,
            val views: Long?
        )

        data class Page(
            val path: String,
            val title: String,
            val views: Long?
        )
    }

    data class Metrics(
        val views: Long?,
        val activeUsers: Long?,
        val sessions: Long?,
        val events: Long?,
        val engagedSessions: Long?,
        val engagementRate: Double?,
        val averageEngagementSeconds: Double?
    ) {
        /**
         * Null when either count is missing or sessions is zero, so there is no division by zero;
         * 300 views over 120 sessions gives 2.5.
         */
        val viewsPerSession: Double?
            get() = if (views != null && sessions != null && sessions > 0L) views.toDouble() / sessions else null

        companion object {
            /** Additive counters sum, engagementRate is re-derived from sums,
             * averageEngagement is session-weighted. */
            fun aggregate(rows: List<Metrics>): Metrics {
                val sessions = dashboardSum(rows.map { it.sessions })
                val engagedSessions = dashboardSum(rows.map { it.engagedSessions })
                // The rate is re-derived from the summed counts rather than averaging per-row
                // rates, so 60 engaged sessions over 120 sessions gives 0.5 however the rows split
                // them.
                val engagementRate =
                    if (sessions != null && sessions > 0 && engagedSessions != null) {
                        engagedSessions.toDouble() / sessions
                    } else {
                        null
                    }
                // Only computed when every row has both sessions and an average, so the weighting
                // never silently drops a row. Rows of (100 sessions, 30s) and (20 sessions, 60s)
                // give (3000 + 1200) / 120 = 35s.
                val averageEngagement =
                    if (sessions != null && sessions > 0 &&
                        rows.all { it.sessions != null && it.averageEngagementSeconds != null }
                    ) {
                        rows.fold(0.0) { total, row ->
                            total + (row.averageEngagementSeconds ?: 0.0) * (row.sessions ?: 0L)
                        } / sessions
                    } else {
                        null
                    }

                return Metrics(
                    views = dashboardSum(rows.map { it.views }),
                    activeUsers = dashboardSum(rows.map { it.activeUsers }),
                    sessions = sessions,
                    events = dashboardSum(rows.map { it.events }),
                    engagedSessions = engagedSessions,
                    engagementRate = engagementRate,
                    averageEngagementSeconds = averageEngagement?.takeIf { it.isFinite() }
                )
            }
        }
    }

    fun report(
        siteID: String = "all",
        language: String = "all",
        contentSiteID: String? = null,
        section: String? = null
    ): DashboardReport {
        // Output order comes from siteOrder, not from sites. A site whose id is not listed there
        // is dropped, and an unmatched siteID yields an empty selection. With duplicate ids, only
        // the first match is kept.
        val selected = siteOrder.mapNotNull { id ->
            sites.firstOrNull { it.id == id && (siteID == "all" || siteID == id) }
        }
        return dashboardReport(selected, monthlyHistory, language, contentSiteID, section)
    }

    companion object {
        val siteOrder = listOf("asset", "union", "personal")
        val languageOrder = listOf("zh", "en", "ja", "ko", "th", "vi", "id", "other")

        /**
         * A malformed JSON string makes the JSONObject constructor throw JSONException before
         * parseDashboard runs.
         */
        @Throws(JSONException::class)
        fun decode(text: String): DashboardSnapshot = parseDashboard(JSONObject(text))
    }
}
