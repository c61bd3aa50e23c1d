/*
 * Tests the public analytics dashboard under a tall screen. The loader fetches from the stub host
 * and falls back to a cached copy when the hosts fail; the parser rejects bodies that break its
 * rules; DashboardScreen's pages, filters and dialogs are driven by test tag. hostsDown simulates
 * an outage by renaming the host's stub folder for the length of a block, and it always renames it
 * back. Every screen test opens through screen(), which waits until the first load has ended
 * before returning the root.
 */
package com.brabenor.reading

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The qualifier gives every test a screen 400 dp wide and 2400 dp tall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class DashboardTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A path relative to the working directory; hostsDown renames this folder, so the stub host
     * can only answer while it is in place.
     */
    private val home = File("stubs/reader-home.example")
    /**
     * A getter, so each access re-reads and re-parses the file; a test that mutates one body
     * leaves the next access unchanged.
     */
    private val body get() = JSONObject(File(home, "tools/wiser-platform-dashboard/public-analytics.json").readText())

    @Before
    fun start() {
        Stubs.start()
        // Removes the cached analytics, so a load while the hosts are down starts with no cached
        // copy to fall back on.
        File(context.cacheDir, "reader-analytics.json").delete()
    }

    /** Runs [block] while the dashboard host answers nothing (its stub folder is moved aside). */
    private fun <T> hostsDown(block: () -> T): T {
        val aside = File("stubs/reader-home.example.down")
        // check() fails the test at once if the folder cannot be moved; the finally moves it back
        // even when the block throws.
        check(home.renameTo(aside))
        try { return block() } finally { aside.renameTo(home) }
    }

    private fun load() = runBlocking { loadDashboardAnalytics(context) }

    private fun ViewRootForTest.tag(tag: String) = ComposeFinder.findByTag(this, tag)
    private fun ViewRootForTest.tap(tag: String) = ComposeFinder.click(tag(tag) ?: error("no $tag"))

    /** Waits until the load that the screen started has ended (the refresh button is back). */
    private fun ViewRootForTest.loaded() = apply {
        // Polls for up to 250 rounds of 20 ms sleep plus an idle; the refresh button only returns
        // once a load has ended, whether it succeeded or failed.
        repeat(250) { if (tag("dashboard-refresh") != null) return@apply; Thread.sleep(20); ComposeFinder.idle() }
        error("the dashboard did not finish loading")
    }

    /** Opens the dashboard panel as the shell does and waits for its first load. */
    private fun screen(onBack: () -> Unit = {}): ViewRootForTest {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DashboardScreen("en", onBack) }
        ComposeFinder.idle()
        return ComposeFinder.root(activity).loaded()
    }

    @Test
    fun loadsFromTheHostThenFromTheCacheWhenHostsFail() {
        // With no host and nothing cached yet, the loader gives null.
        assertNull(hostsDown { load() })
        val live = load()!!
        assertEquals("reader-home.example", live.host)
        assertFalse(live.cached || live.fallback)
        assertEquals(listOf("asset", "union", "personal"), live.snapshot.sites.map { it.id })
        // The successful load before it has filled the cache, so the hosts failing now yields that
        // same snapshot, flagged as cached.
        val cached = hostsDown { load() }!!
        assertTrue(cached.cached)
        assertEquals(live.snapshot, cached.snapshot)
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun chinaTriesTheMirrorFirstAndFallsBack() {
        // Under a zh-CN locale the loader ends on the main host with its fallback flag set.
        val result = load()!!
        assertEquals("reader-home.example", result.host)
        assertTrue(result.fallback)
    }

    @Test
    fun reportFollowsSiteLanguageAndSectionFilters() {
        val snapshot = parseDashboard(body)
        // With no arguments, report() covers every site, so its view total must equal dashboardSum
        // over all the sites.
        val all = snapshot.report()
        val personal = snapshot.report("personal")
        assertEquals(listOf("personal"), personal.sites.map { it.id })
        assertEquals(snapshot.sites.last().metrics.views, personal.metrics.views)
        assertEquals(dashboardSum(snapshot.sites.map { it.metrics.views }), all.metrics.views)
        // Filtering by content site and section narrows the pages to the one personal blog page.
        assertEquals(listOf("personal/blog/"), snapshot.report(contentSiteID = "personal", section = "blog").pages.map { it.id })
        val english = snapshot.report(language = "en").pages
        assertTrue(english.isNotEmpty() && english.all { it.language == "en" })
        assertTrue(all.pages.any { it.section == "other" })
    }

    @Test
    fun parseDashboardRefusesBadBodies() {
        // Each change breaks one rule of a valid body, among them the schema version, the time
        // zone, the date range, the site count, a site's domain, a repeated day, a fractional
        // count, a missing data-quality field and the monthly range.
        val changes = listOf<(JSONObject) -> Unit>(
            { it.put("schemaVersion", 2) },
            { it.put("timeZone", "UTC") },
            { it.getJSONObject("dateRange").put("start", "2026-08-01") },
            { it.getJSONArray("sites").remove(2) },
            { it.getJSONArray("sites").getJSONObject(0).put("domain", "elsewhere.example") },
            { it.getJSONArray("sites").getJSONObject(0).getJSONArray("daily").let { days -> days.put(days.get(0)) } },
            { it.getJSONArray("sites").getJSONObject(0).getJSONObject("metrics").put("views", 1.5) },
            { it.getJSONArray("sites").getJSONObject(0).getJSONObject("dataQuality").remove("sampled") },
            { it.getJSONObject("monthlyHistory").put("end", "2026-11-09") },
        )
        // The unmodified body must parse, so any throw that follows comes from the change that was
        // applied.
        parseDashboard(body)
        // The body getter gives each change its own fresh copy, so every failure comes from one
        // rule alone.
        changes.forEach { change -> assertThrows(Exception::class.java) { parseDashboard(body.also(change)) } }
    }

    @Test
    fun opensSwitchesPagesAndCloses() {
        var closed = false
        val root = screen { closed = true }
        assertNotNull(root.tag("dashboard-kpi-views"))
        root.tap("dashboard-page-Terminals")
        assertNotNull(root.tag("dashboard-terminal-web"))
        root.tap("dashboard-page-World")
        assertNotNull(root.tag("dashboard-world-map"))
        root.tap("dashboard-back")
        assertTrue(closed)
    }

    @Test
    fun platformChoiceShowsThatPlatformsFigures() {
        val root = screen()
        // The views tile shows the all-sites total formatted with a thousands separator; choosing
        // the personal site narrows it to that site's figure.
        assertTrue("1,045" in ComposeFinder.texts(root.tag("dashboard-kpi-views")!!))
        root.tap("dashboard-site-personal")
        assertTrue("430" in ComposeFinder.texts(root.tag("dashboard-kpi-views")!!))
    }

    @Test
    fun failureOffersRetryAndLaterKeepsTheLastSnapshot() {
        // The first load fails, so the failure panel with its retry button is shown.
        val root = hostsDown { screen() }
        assertNotNull(root.tag("dashboard-failed"))
        root.tap("dashboard-retry")
        assertNotNull(root.loaded().tag("dashboard-kpi-views"))
        // A refresh that fails after one good load keeps the earlier figures and adds a notice
        // instead of the failure panel.
        hostsDown { root.tap("dashboard-refresh"); root.loaded() }
        assertNotNull(ComposeFinder.findByText(root, "The last snapshot is still shown", substring = true))
        assertNotNull(root.tag("dashboard-kpi-views"))
    }

    @Test
    fun detailDialogsOpenAndClose() {
        val root = screen()
        root.tap("dashboard-monthly")
        // The detail dialog is a window of its own, so it is the newest compose root.
        val dialog = ComposeFinder.topRoot()
        assertNotNull(ComposeFinder.findByText(dialog, "Monthly key metrics"))
        assertNotNull(ComposeFinder.findByText(dialog, "2026-11"))
        dialog.tap("dashboard-detail-close")
        // After closing, the newest root no longer holds the detail dialog.
        assertNull(ComposeFinder.topRoot().tag("dashboard-detail"))
        root.tap("dashboard-methodology")
        assertNotNull(ComposeFinder.findByText(ComposeFinder.topRoot(), "Methodology"))
    }

    @Test
    fun trendChartFocusesATappedDayAndStepsByDate() {
        val root = screen()
        val chart = { root.tag("dashboard-trend-chart")!! }
        // A tap at the centre of the chart focuses one day, and the chart's description then names
        // that day's figures.
        ComposeFinder.tap(root, chart())
        val focused = chart().config[SemanticsProperties.ContentDescription].single()
        assertTrue(focused.contains("Personal platform"))
        // The first and last custom actions step the focus in opposite directions: one moves it
        // away, and the other brings it back to the same description.
        chart().config[SemanticsActions.CustomActions].first().action()
        ComposeFinder.idle()
        assertNotEquals(focused, chart().config[SemanticsProperties.ContentDescription].single())
        chart().config[SemanticsActions.CustomActions].last().action()
        ComposeFinder.idle()
        assertEquals(focused, chart().config[SemanticsProperties.ContentDescription].single())
    }

    @Test
    fun contentTileFiltersTheSectionsUntilCleared() {
        val root = screen()
        root.tap("dashboard-page-Content")
        // Clicking any treemap section turns on a content filter, and a clear button appears with
        // it.
        ComposeFinder.click(ComposeFinder.nodes(root).first { it.config.getOrNull(SemanticsProperties.TestTag).orEmpty().startsWith("dashboard-treemap-section-") })
        assertNotNull(root.tag("dashboard-clear-content"))
        root.tap("dashboard-clear-content")
        assertNull(root.tag("dashboard-clear-content"))
    }

    @Test
    fun audienceEventsExpandAndCollapse() {
        val root = screen()
        root.tap("dashboard-page-Audience")
        // Events start collapsed, so the "Page views" row is not composed until the toggle is
        // tapped.
        assertNull(ComposeFinder.findByText(root, "Page views"))
        root.tap("dashboard-events")
        assertNotNull(ComposeFinder.findByText(root, "Page views"))
        root.tap("dashboard-events")
        assertNull(ComposeFinder.findByText(root, "Page views"))
    }
    @Test
    fun audienceSourceHighlightsItsLinksUntilAllAreShown() {
        val root = screen()
        root.tap("dashboard-page-Audience")
        assertNull(ComposeFinder.findByText(root, "Show all sources"))
        ComposeFinder.click(ComposeFinder.findByText(root, "Google", substring = true)!!)
        // Choosing a source highlights its links in the flow, whose figures are then present as
        // texts.
        assertTrue(listOf("20", "23", "26").all { it in ComposeFinder.texts(root.tag("dashboard-source-flow")!!) })
        ComposeFinder.click(ComposeFinder.findByText(root, "Show all sources")!!)
        assertNull(ComposeFinder.findByText(root, "Show all sources"))
    }

    @Test
    fun audienceShowsTheDevicesOfEachSite() {
        val root = screen()
        root.tap("dashboard-page-Audience")
        // With every site in scope, each of the three sites shows its own "Mobile" row.
        assertEquals(3, ComposeFinder.texts(root).count { it == "Mobile" })
        root.tap("dashboard-site-personal")
        // With only the personal site chosen, only its device figure remains.
        assertEquals(listOf("42"), ComposeFinder.texts(root).filter { it in listOf("40", "41", "42") })
    }

    @Test
    fun contentLanguageScopeFiltersSectionsBesideTheMatrixAndTotals() {
        val root = screen()
        root.tap("dashboard-page-Content")
        // The matrix cell is found by the prefix of its description; its state description holds
        // the cell's value.
        val cell = ComposeFinder.nodes(root).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.firstOrNull()?.startsWith("Capital platform, Eng") == true }
        assertEquals("20", cell.config[SemanticsProperties.StateDescription])
        assertNull(ComposeFinder.findByText(root, "Platform-wide content languages"))
        root.tap("dashboard-language-en")
        val sections = ComposeFinder.nodes(root).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }.filter { it.startsWith("dashboard-treemap-section-") }
        // With English as the scope, the treemap keeps one section per site, compared here in
        // sorted order.
        assertEquals(listOf("asset/gold", "personal/papers", "union/research"), sections.map { it.removePrefix("dashboard-treemap-section-") }.sorted())
        root.tap("dashboard-site-personal")
        // Choosing a single site while a language scope is set brings up the platform-wide note.
        assertNotNull(ComposeFinder.findByText(root, "Platform-wide content languages"))
    }
}
