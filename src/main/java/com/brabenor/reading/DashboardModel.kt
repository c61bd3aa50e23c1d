/*
 * Loads a web-analytics snapshot for the reading dashboard, checks it strictly, and turns it into
 * report rows. loadDashboardAnalytics first reads the last good response from an AtomicFile in the
 * cache directory. It then tries each host in turn, parses the body with parseDashboard, saves it
 * back under dashboardCacheLock, and falls back to the cached copy if every host fails. The parse
 * helpers throw IllegalStateException or a JSON exception on any value outside the accepted shape,
 * so one bad field rejects the whole snapshot. dashboardReport and its private helpers merge the
 * parsed sites into totals, trends, content sections, language rows, terminals and monthly
 * history.
 */
package com.brabenor.reading

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONObject

/**
 * 2^53 - 1 is the largest integer a double holds exactly, so counts up to here survive conversion
 * to a JSON number and back without change.
 */
private const val maxPublicCount = (1L shl 53) - 1

internal val dashboardHosts = listOf("reader-home.example", "reader-mirror.example")

/**
 * Serialises reads and writes of the cache file, so a read never sees a write that is only half
 * done.
 */
private val dashboardCacheLock = Any()

/**
 * Every dataQuality object must carry these four keys, and this list also fixes the order of
 * qualityFlags in the report.
 */
private val qualityKeys =
    listOf("subjectToThresholding", "dataLossFromOtherRow", "sampled", "truncated")

private val dayPattern = Regex("""[0-9]{4}-[0-9]{2}-[0-9]{2}""")

/**
 * Each site id must report exactly this domain, or parseSite rejects the row.
 */
private val siteDomains = mapOf(
    "asset" to "capital-site.example",
    "union" to "network-site.example",
    "personal" to "reader-home.example",
)

/**
 * Per site id, the first path segment after an optional locale maps to a display title; any page
 * path whose section is not listed is folded into one summary row by publicPages.
 */
private val publicSections = mapOf(
    "personal" to mapOf(
        "home" to "研究与思想首页",
        "blog" to "博客",
        "meditation" to "修悟",
        "journal" to "智库",
        "papers" to "论文",
        "books" to "图书",
        "about" to "关于我",
        "services" to "专业服务",
        "solutions" to "解决方案",
        "skills" to "Skill",
        "tools" to "工具",
        "music" to "音乐",
        "apps" to "应用",
        "app" to "移动阅读",
        "navigation" to "资源导航",
        "privacy" to "隐私说明",
    ),
    "union" to mapOf(
        "research" to "研究",
        "services" to "专业服务",
        "solutions" to "解决方案",
        "about" to "关于",
        "contact" to "联系",
        "resources" to "资源枢纽",
        "products" to "产品",
        "education" to "教育",
        "community" to "社区",
        "knowledge" to "知识",
        "people" to "人物",
        "m" to "移动入口",
    ),
    "asset" to mapOf(
        "about" to "关于",
        "bitcoin" to "比特币研究",
        "gold" to "黄金研究",
        "capital" to "资本业务",
        "governance" to "治理",
        "investment" to "投资说明",
        "nst" to "NST",
        "post-investment" to "投后披露",
        "research" to "投研",
        "financing" to "投融资",
        "site-map" to "平台地图",
    ),
)

/**
 * Maps the language labels in a site's languages report to locale codes; labels not listed are
 * grouped under "other".
 */
private val dashboardLanguageCodes = mapOf(
    "中文" to "zh",
    "英语" to "en",
    "日语" to "ja",
    "韩语" to "ko",
    "泰语" to "th",
    "越南语" to "vi",
    "印尼语" to "id",
)

/**
 * Every entry of languageOrder except the last counts as a locale path prefix in publicPages.
 */
private val dashboardLocales = DashboardSnapshot.languageOrder.dropLast(1).toSet()

suspend fun loadDashboardAnalytics(context: Context): DashboardLoadResult? {
    val envelopeFile = AtomicFile(File(context.cacheDir, "reader-analytics.json"))
    // Any failure reading or parsing the cache leaves cachedSnapshot null instead of failing the
    // load.
    val cachedSnapshot = runCatching {
        val text = synchronized(dashboardCacheLock) {
            envelopeFile.openRead().use { stream ->
                // Reject empty or oversized cache files before reading them.
                check(stream.available() in 1..2_600_000)
                stream.readBytes().decodeToString(throwOnInvalidSequence = true)
            }
        }
        val envelope = JSONObject(text)
        val host = envelope.getString("host")
        // A cached body is accepted only if it came from one of the known hosts.
        check(host in dashboardHosts)
        DashboardLoadResult(
            snapshot = parseDashboard(envelope.getJSONObject("body")),
            host = host,
            cached = true,
            fallback = false,
        )
    }.getOrNull()
    val country = context.resources.configuration.locales[0]?.country.orEmpty()
    // A locale with country CN prefers the last host, any other country the first, and a locale
    // with no country reuses the host that filled the cache. For CN the candidates are [last,
    // first], and an answer from the first host is then marked fallback.
    val preferred = when {
        country == "CN" -> dashboardHosts.last()
        country.isNotEmpty() -> dashboardHosts.first()
        else -> cachedSnapshot?.host ?: dashboardHosts.first()
    }
    val candidates = listOf(preferred) + dashboardHosts.filter { it != preferred }
    candidates.forEachIndexed { index, host ->
        coroutineContext.ensureActive()
        runCatching {
            val text = BookSource.fetchPublicAnalytics(host)
            val body = JSONObject(text)
            val snapshot = parseDashboard(body)
            // The context is captured here so cancellation can still be checked inside the lock,
            // just before the cache is overwritten.
            val currentContext = coroutineContext
            synchronized(dashboardCacheLock) {
                currentContext.ensureActive()
                // A failed cache write is swallowed, so the freshly fetched snapshot is still
                // returned.
                runCatching {
                    val bytes = JSONObject()
                        .put("host", host)
                        .put("body", body)
                        .toString()
                        .encodeToByteArray()
                    val stream = envelopeFile.startWrite()
                    try {
                        stream.write(bytes)
                        envelopeFile.finishWrite(stream)
                    } catch (error: Exception) {
                        // Discards the partial temporary file so the previous cache stays intact.
                        envelopeFile.failWrite(stream)
                        throw error
                    }
                }
            }
            // A non-local return out of the inline runCatching; fallback is true whenever the
            // preferred host did not answer.
            return DashboardLoadResult(
                snapshot = snapshot,
                host = host,
                cached = false,
                fallback = index != 0,
            )
        }.onFailure { error -> if (error is CancellationException || error !is Exception) throw error }
    }
    coroutineContext.ensureActive()
    // Reached only when every host failed; this is the cached result, or null if there was none.
    return cachedSnapshot
}

/**
 * Validates the top-level envelope and builds a DashboardSnapshot, throwing on any mismatch
 * instead of returning partial data.
 */
internal fun parseDashboard(body: JSONObject): DashboardSnapshot {
    val timeZone = body.getString("timeZone")
    check(
        body.opt("schemaVersion") == 1 &&
            body.getString("source") == "ga4_api" &&
            body.getString("connectionStatus") == "ready" &&
            timeZone == "Asia/Shanghai",
    )
    val dateRange = body.getJSONObject("dateRange")
    val start = dateRange.getString("start")
    val end = dateRange.getString("end")
    // The window may span at most 90 calendar days: an end 89 days after the start passes, and an
    // end before the start or 90 days after it fails.
    check(
        ChronoUnit.DAYS.between(dashboardDay(start), dashboardDay(end)) in 0L until 90L,
    )
    val sites = body.getJSONArray("sites")
        .rows(3) { row -> parseSite(row, timeZone, start, end) }
    // Exactly the expected site ids must be present, no more and no fewer.
    check(sites.map { it.id }.toSet() == DashboardSnapshot.siteOrder.toSet())
    return DashboardSnapshot(
        dateRange = DashboardSnapshot.Range(start, end),
        generatedAt = Instant.parse(body.getString("generatedAt")),
        timeZone = timeZone,
        sites = sites,
        monthlyHistory = body.dashboardObject("monthlyHistory")?.let { history ->
            parseHistory(history, expectedEnd = end)
        },
    )
}

/**
 * Parses one site row; every daily date must lie inside the snapshot window, and the site must
 * share the snapshot's time zone.
 */
private fun parseSite(
    row: JSONObject,
    timeZone: String,
    windowStart: String,
    windowEnd: String,
): DashboardSnapshot.Site {
    val id = row.getString("id")
    val domain = row.getString("domain")
    val status = row.getString("status")
    check(
        siteDomains[id] == domain &&
            status == "connected" &&
            row.getString("timeZone") == timeZone,
    )
    val daily = row.dashboardArray("daily")?.rows(10_000) { day ->
        val date = day.getString("date")
        // Called only to validate the format; because the format is fixed as yyyy-MM-dd, the
        // string range check below orders dates correctly.
        dashboardDay(date)
        check(date in windowStart..windowEnd)
        DashboardSnapshot.Site.Day(
            date = date,
            sessions = day.dashboardCount("sessions"),
            views = day.dashboardCount("views"),
        )
    }
    // Rejects a daily list that repeats a date.
    check(daily.orEmpty().map { it.date }.toSet().size == daily.orEmpty().size)
    val metrics = row.getJSONObject("metrics").dashboardMetrics()
    val pages = row.dashboardArray("pages")?.rows(10_000) { page ->
        val path = page.getString("path")
        check(path.length <= 4096)
        val title = page.getString("title")
        DashboardSnapshot.Site.Page(
            path = path,
            title = title,
            views = page.dashboardCount("views"),
        )
    }
    val quality = row.getJSONObject("dataQuality").dashboardQuality()
    // Terminal keys must come from DashboardReport.terminalOrder; web must be ready, and the other
    // terminals may also report no_data or pending_setup.
    val terminals = row.dashboardObject("terminals")?.let { terminalObject ->
        buildMap {
            terminalObject.keys().asSequence().forEach { key ->
                check(key in DashboardReport.terminalOrder)
                val terminal = terminalObject.getJSONObject(key)
                val terminalStatus = terminal.getString("status")
                check(
                    when (key) {
                        "web" -> terminalStatus == "ready"
                        else -> terminalStatus in setOf("ready", "no_data", "pending_setup")
                    },
                )
                put(
                    key,
                    DashboardSnapshot.Site.TerminalData(
                        status = terminalStatus,
                        sessions = terminal.dashboardCount("sessions"),
                        views = terminal.dashboardCount("views"),
                    ),
                )
            }
        }
    }
    return DashboardSnapshot.Site(
        id = id,
        domain = domain,
        status = status,
        timeZone = timeZone,
        metrics = metrics,
        daily = daily,
        pages = pages,
        sources = row.dashboardCounts("sources"),
        countries = row.dashboardCounts("countries"),
        devices = row.dashboardCounts("devices"),
        languages = row.dashboardCounts("languages"),
        events = row.dashboardCounts("events"),
        dataQuality = quality,
        terminals = terminals,
    )
}

/**
 * Monthly history must start at the fixed first month and end on the same day as the snapshot
 * window.
 */
private fun parseHistory(history: JSONObject, expectedEnd: String): DashboardSnapshot.History {
    val start = history.getString("start")
    val end = history.getString("end")
    check(start == "2020-01-01" && end == expectedEnd && start <= end)
    val sites = history.getJSONArray("sites").rows(3) { site ->
        val months = site.getJSONArray("months").rows(1_200) { month ->
            val value = month.getString("month")
            // Appends a day so the yyyy-MM value is checked as a real date; the range check then
            // compares it against the year-month prefix of end.
            dashboardDay("$value-01")
            check(value in "2020-01" .. end.take(7))
            DashboardSnapshot.History.Platform.Record(
                month = value,
                metrics = month.getJSONObject("metrics").dashboardMetrics(),
                dataQuality = month.getJSONObject("dataQuality").dashboardQuality(),
            )
        }
        // Each month may appear only once per site.
        check(months.map { it.month }.toSet().size == months.size)
        DashboardSnapshot.History.Platform(site.getString("id"), months)
    }
    check(sites.map { it.id }.toSet() == DashboardSnapshot.siteOrder.toSet())
    return DashboardSnapshot.History(start, end, sites)
}

/**
 * The regex forces a four-digit year and two-digit month and day, LocalDate.parse rejects
 * impossible dates such as month 13, and year 0000 is refused.
 */
private fun dashboardDay(value: String): LocalDate {
    check(value.matches(dayPattern))
    return LocalDate.parse(value).also { check(it.year > 0) }
}

/**
 * isNull is true both when the key is absent and when it holds JSON null, so either case yields
 * null.
 */
private fun JSONObject.dashboardArray(name: String): JSONArray? =
    if (isNull(name)) null else getJSONArray(name)

private fun JSONObject.dashboardObject(name: String): JSONObject? =
    if (isNull(name)) null else getJSONObject(name)

/**
 * The length limit is checked before any element is converted, and an element that is not an
 * object throws.
 */
private fun <T> JSONArray.rows(maximum: Int, convert: (JSONObject) -> T): List<T> {
    check(length() <= maximum)
    return List(length()) { index -> convert(getJSONObject(index)) }
}

private fun JSONObject.dashboardCount(name: String): Long? {
    if (isNull(name)) return null
    // A value that is not a number throws the same IllegalStateException type that check uses.
    val number = get(name) as? Number ?: error("Check failed.")
    // toLong truncates toward zero; 2.5 becomes 2, and the comparison below (2.0 against 2.5) then
    // rejects it.
    val value = number.toLong()
    // Only whole, non-negative counts that a double can hold exactly are accepted.
    check(
        value in 0L..maxPublicCount &&
            value.toDouble() == number.toDouble(),
    )
    return value
}

private fun JSONObject.dashboardNumber(name: String): Double? {
    if (isNull(name)) return null
    val number = (get(name) as? Number ?: error("Check failed.")).toDouble()
    // NaN, infinities and negative values are rejected.
    check(number.isFinite() && number >= 0.0)
    return number
}

private fun JSONObject.dashboardQuality(): Map<String, Boolean> {
    // Extra keys are allowed, but every value, including an extra one, must be a Boolean, or the
    // cast throws.
    qualityKeys.forEach { check(has(it)) }
    return buildMap {
        keys().asSequence().forEach { key -> put(key, this@dashboardQuality.get(key) as Boolean) }
    }
}

private fun JSONObject.dashboardMetrics(): DashboardSnapshot.Metrics {
    val metrics = DashboardSnapshot.Metrics(
        views = dashboardCount("views"),
        activeUsers = dashboardCount("activeUsers"),
        sessions = dashboardCount("sessions"),
        events = dashboardCount("events"),
        engagedSessions = dashboardCount("engagedSessions"),
        engagementRate = dashboardNumber("engagementRate"),
        averageEngagementSeconds = dashboardNumber("averageEngagementSeconds"),
    )
    // An engagement rate above 1 fails, as do more engaged sessions than sessions; a missing value
    // skips its part of the check.
    check(
        (metrics.engagementRate ?: 1.0) <= 1.0 &&
            (metrics.sessions == null || metrics.engagedSessions == null || metrics.engagedSessions <= metrics.sessions),
    )
    return metrics
}

/**
 * Label and optional name are capped at 4096 characters; a missing value stays null instead of
 * becoming zero.
 */
private fun JSONObject.dashboardCounts(name: String): List<DashboardReport.CountRow>? =
    dashboardArray(name)?.rows(10_000) { row ->
        val label = row.getString("label")
        check(label.length <= 4096)
        DashboardReport.CountRow(
            name = if (row.isNull("name")) null else row.getString("name").also { check(it.length <= 4096) },
            label = label,
            value = row.dashboardCount("value"),
        )
    }

// Sums counts; null when the list is empty, a value is missing or the total would leave the safe range.
internal fun dashboardSum(values: List<Long?>): Long? {
    if (values.isEmpty()) return null
    var total = 0L
    // The overflow test runs before adding: with total at 10, any value above maxPublicCount - 10
    // returns null rather than exceeding the limit.
    values.forEach { value -> if (value == null || value > maxPublicCount - total) return null else total += value }
    return total
}

/**
 * contentSiteID and section narrow only the page lists and language rows; metrics, trend, counts
 * and terminals always cover every site passed in.
 */
internal fun dashboardReport(
    sites: List<DashboardSnapshot.Site>,
    history: DashboardSnapshot.History?,
    language: String,
    contentSiteID: String?,
    section: String?,
): DashboardReport {
    val visibleSites = sites.filter { contentSiteID == null || it.id == contentSiteID }
    val allPages = sites.flatMap(::publicPages)
    val sitePages = allPages
        .filter { (contentSiteID == null || it.siteID == contentSiteID) && (section == null || it.section == section) }
    val pages = sitePages
        .filter { language == "all" || it.language == language }
        .sortedWith(compareByDescending<DashboardReport.ContentPage> { it.views }.thenBy { it.id })
    val terminals = dashboardTerminals(sites)
    // dashboardTerminals yields one entry per terminalOrder id, so this lookup needs "web" to be
    // in terminalOrder.
    val web = terminals.first { it.id == "web" }
    return DashboardReport(
        sites = sites,
        metrics = DashboardSnapshot.Metrics.aggregate(sites.map { it.metrics }),
        trend = sites.flatMap(::dashboardTrend),
        sections = dashboardContentSections(pages),
        pages = pages,
        languageRows = dashboardLanguageMatrix(visibleSites, sitePages, section),
        languageTotals = dashboardLanguages(visibleSites, "all"),
        availableLanguages = DashboardSnapshot.languageOrder.filter { code -> allPages.any { it.language == code && it.views != null } },
        sources = dashboardCounts(sites) { it.sources },
        devices = dashboardCounts(sites) { it.devices },
        events = dashboardCounts(sites) { it.events },
        countries = dashboardCounts(sites) { it.countries },
        sourceFlows = sites.flatMap { site -> dashboardCounts(listOf(site)) { it.sources }.map { DashboardReport.SourceFlow(site.id, it.label, it.value) } },
        countryFlows = sites.flatMap { site -> dashboardCounts(listOf(site)) { it.countries }.map { DashboardReport.CountryFlow(site.id, it.label, it.value) } },
        terminals = terminals,
        webViews = web.views,
        appViews = dashboardSum(sites.flatMap { site -> DashboardReport.terminalOrder.drop(1).mapNotNull { site.terminals?.get(it) }.filter { it.status == "ready" }.map { it.views } }),
        months = history?.let { dashboardMonths(it, sites.map { site -> site.id }.toSet()) }.orEmpty(),
        recentMonths = history?.let {
            // The history end month and the month before it, both formatted as yyyy-MM.
            val month = YearMonth.from(dashboardDay(it.end))
            listOf(month.toString(), month.minusMonths(1).toString())
        }.orEmpty(),
        qualityFlags = qualityKeys.filter { key -> sites.any { it.dataQuality[key] == true } },
    )
}

/**
 * Builds one trend point per daily row, sorted by date, with a segment number that breaks the line
 * at gaps in the data.
 */
private fun dashboardTrend(site: DashboardSnapshot.Site): List<DashboardReport.TrendPoint> {
    val points = ArrayList<DashboardReport.TrendPoint>()
    var previous: LocalDate? = null
    var segment = 0
    site.daily.orEmpty().sortedBy { it.date }.forEach { row ->
        val day = dashboardDay(row.date)
        // Rows without sessions keep the current segment and do not move previous. With data on
        // days 1 and 2, none on day 3 and data again on day 4, the step from day 2 to day 4 is 2
        // days, so day 4 starts segment 1.
        if (row.sessions != null) {
            // A gap between days with data starts a new segment.
            if (previous != null && ChronoUnit.DAYS.between(previous, day) != 1L) {
                segment += 1
            }
            previous = day
        }
        points.add(
            DashboardReport.TrendPoint(
                site.id,
                row.date,
                day,
                row.sessions,
                row.views,
                segment,
            ),
        )
    }
    return points
}

/**
 * Maps each page path to a known section, then merges rows with the same resulting id and sums
 * their views.
 */
private fun publicPages(site: DashboardSnapshot.Site): List<DashboardReport.ContentPage> =
    site.pages.orEmpty().map { page ->
        val parts = page.path.split('/').filter(String::isNotEmpty)
        val language = parts.firstOrNull()?.takeIf { it in dashboardLocales }
        // "/" gives no parts and becomes the cover page; "/en/blog/" gives locale en and section
        // blog, if en is a listed locale.
        val section = parts.getOrNull(if (language == null) 0 else 1) ?: "cover"
        val title = if (section == "cover") "平台首页" else publicSections[site.id]?.get(section)
        // The path must match this canonical form exactly: "/blog" without its trailing slash
        // rebuilds as "/blog/", fails the match, and is folded into the summary row.
        val expectedPath = "${language?.let { "/$it" }.orEmpty()}${if (section == "cover") "/" else "/$section/"}"
        if (page.path == expectedPath && title != null) {
            DashboardReport.ContentPage(site.id, expectedPath, section, title, language ?: "other", page.views)
        } else {
            // Every unmatched path of a site shares this id, so the groupBy below collapses them
            // into one row.
            DashboardReport.ContentPage(site.id, "[其他路径汇总]", "other", "未公开路径汇总", "other", page.views)
        }
    }.groupBy { it.id }.values.map { grouped ->
        grouped.first().copy(views = dashboardSum(grouped.map { it.views }))
    }

/**
 * Merges pages by site and section and sums their views; one null view makes that section's total
 * null.
 */
private fun dashboardContentSections(pages: List<DashboardReport.ContentPage>): List<DashboardReport.ContentSection> =
    pages.groupBy { it.siteID to it.section }.values.map { grouped ->
        DashboardReport.ContentSection(
            siteID = grouped.first().siteID,
            section = grouped.first().section,
            title = grouped.first().title,
            views = dashboardSum(grouped.map { it.views }),
        )
    }.sortedWith(compareByDescending<DashboardReport.ContentSection> { it.views }.thenBy { it.id })

/**
 * When several sites are shown with no section filter and at least one site has a languages
 * report, rows come from those reports. Otherwise they are built from page paths: with one site,
 * one row per section and language; with several, one row per site and language.
 */
private fun dashboardLanguageMatrix(
    sites: List<DashboardSnapshot.Site>,
    pages: List<DashboardReport.ContentPage>,
    section: String?,
): List<DashboardReport.LanguageRow> {
    if (sites.size > 1 && section == null && sites.any { !it.languages.isNullOrEmpty() }) {
        return sites.flatMap { site -> dashboardLanguages(listOf(site), site.id) }
    }
    val oneSite = sites.size == 1
    return pages.groupBy { Triple(it.siteID, if (oneSite) it.section else null, it.language) }
        .values
        .map { grouped ->
            DashboardReport.LanguageRow(
                siteID = grouped.first().siteID,
                section = if (oneSite) grouped.first().section else null,
                title = if (oneSite) grouped.first().title else grouped.first().siteID,
                language = grouped.first().language,
                value = dashboardSum(grouped.map { it.views }),
            )
        }
        .sortedWith(
            compareBy<DashboardReport.LanguageRow> { it.siteID }
                .thenBy { it.section.orEmpty() }
                .thenBy { DashboardSnapshot.languageOrder.indexOf(it.language) },
        )
}

/**
 * Output follows languageOrder, and a code with no rows is skipped; rows grouped under a code
 * absent from languageOrder are dropped.
 */
private fun dashboardLanguages(
    sites: List<DashboardSnapshot.Site>,
    siteID: String,
): List<DashboardReport.LanguageRow> {
    val grouped = sites.flatMap { site -> site.languages.orEmpty() }
        .groupBy { dashboardLanguageCodes[it.label] ?: "other" }
    return DashboardSnapshot.languageOrder.mapNotNull { code ->
        val rows = grouped[code] ?: return@mapNotNull null
        DashboardReport.LanguageRow(siteID, null, siteID, code, dashboardSum(rows.map { it.value }))
    }
}

/**
 * Merges count rows with the same id across the given sites, summing their values, and sorts them
 * by value, highest first, then by id.
 */
private fun dashboardCounts(
    sites: List<DashboardSnapshot.Site>,
    values: (DashboardSnapshot.Site) -> List<DashboardReport.CountRow>?,
): List<DashboardReport.CountRow> = sites
    .flatMap { site -> values(site).orEmpty() }
    .groupBy { it.id }
    .values
    .map { grouped -> grouped.first().copy(value = dashboardSum(grouped.map { it.value })) }
    .sortedWith(compareByDescending<DashboardReport.CountRow> { it.value }.thenBy { it.id })

private fun dashboardTerminals(sites: List<DashboardSnapshot.Site>): List<DashboardReport.Terminal> =
    DashboardReport.terminalOrder.map { terminalID ->
        val values = sites.map { it.terminal(terminalID) }
        val ready = values.filter { it.status == "ready" }
        // Status takes the first match in this order, so one ready site makes the whole terminal
        // ready.
        val status = when {
            ready.isNotEmpty() -> "ready"
            values.any { it.status == "awaiting_snapshot" } -> "awaiting_snapshot"
            values.any { it.status == "no_data" } -> "no_data"
            values.any { it.status == "pending_setup" } -> "pending_setup"
            else -> "undeveloped"
        }
        DashboardReport.Terminal(
            id = terminalID,
            status = status,
            sessions = dashboardSum(ready.map { it.sessions }),
            views = dashboardSum(ready.map { it.views }),
            coverage = ready.size,
            expected = sites.size,
        )
    }

/**
 * Combines monthly history for the sites still in the snapshot, listing the newest month first.
 */
private fun dashboardMonths(
    history: DashboardSnapshot.History,
    currentSiteIDs: Set<String>,
): List<DashboardReport.Month> {
    val grouped = history.sites
        .filter { it.id in currentSiteIDs }
        .flatMap { it.months }
        .groupBy { it.month }
    val end = dashboardDay(history.end)
    // Set only when the window ends before the last day of its month; an end on the 15th marks
    // that month as partial, and its row gets through = history.end.
    val partialMonth = YearMonth.from(end).takeIf { end.dayOfMonth != it.lengthOfMonth() }?.toString()
    val months = grouped.keys.sortedDescending()
    return months.map { month ->
        val records = grouped.getValue(month)
        DashboardReport.Month(
            month = month,
            metrics = DashboardSnapshot.Metrics.aggregate(records.map { it.metrics }),
            coverage = records.size,
            expected = currentSiteIDs.size,
            through = if (month == partialMonth) history.end else null,
            first = month == months.last(),
            quality = records.any { it.dataQuality.containsValue(true) },
        )
    }
}
