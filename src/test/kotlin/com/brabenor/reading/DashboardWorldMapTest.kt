/*
 * Exercises the dashboard world map under Robolectric in two ways: MapReport is checked directly
 * against the country rows of a stub analytics snapshot, and the DashboardWorldMap composable is
 * driven through touch events and semantics clicks. Every rendering test gets its root from map(),
 * which waits for the loading indicator to go away. The geometry cache in MapGeography is static,
 * so it is cleared before and after each test. Without that, a geometry loaded or failed in one
 * test would carry into the next.
 */
package com.brabenor.reading

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import java.io.File
import java.io.IOException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class DashboardWorldMapTest {
    /**
     * A getter, so each use fetches the application that Robolectric created for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    // Map sites as the World page builds them from the stub snapshot's country rows.
    private val sites = parseDashboard(
        JSONObject(File("stubs/reader-home.example/tools/wiser-platform-dashboard/public-analytics.json").readText()),
    ).report().let { report ->
        report.sites.map { site ->
            DashboardMapSite(site.id, site.id, site.domain, report.countryFlows.filter { it.siteID == site.id }.map { DashboardMapRegion(it.country, it.value) })
        }
    }

    /**
     * Setting the field with a null receiver works only because `cached` is static; nulling it
     * makes the next load read the geometry again.
     */
    private fun forgetGeometry() = MapGeography::class.java.getDeclaredField("cached").apply { isAccessible = true }.set(null, null)

    /**
     * Running before and after each test means no test starts with geometry left behind, whatever
     * order the tests run in.
     */
    @Before
    @After
    fun reset() = forgetGeometry()

    /**
     * Shows the map for the stub sites in English, then polls up to 100 times, about 2 s, until
     * the "dashboard-world-loading" tag is gone. If loading never ends it still returns the root,
     * so the test's own assertions report the failure.
     */
    private fun map(): ViewRootForTest {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DashboardWorldMap(sites, "en") }
        ComposeFinder.idle()
        val root = ComposeFinder.root(activity)
        repeat(100) {
            if (ComposeFinder.findByTag(root, "dashboard-world-loading") == null) return root
            Thread.sleep(20)
            ComposeFinder.idle(20)
        }
        return root
    }

    /**
     * China's row joins values from both sites, "union" and "personal", and value(null) gives
     * their sum, 100 (40 + 60, the figures the detail view shows). Only "notset" has no feature
     * point, so the report counts 1 unlocated row and leaves it out of the playable tour.
     * totalReads equals the sum of every region value, with null counted as 0.
     */
    @Test
    fun reportJoinsAliasesAndKeepsUnlocatedCountries() {
        val report = MapReport(sites, loadGeography(context), "en")
        val china = report.rows.single { it.id == "china" }
        assertEquals(setOf("union", "personal"), china.values.keys)
        assertEquals(100L, china.value(null))
        assertEquals(listOf("notset"), report.rows.filter { it.feature?.point == null }.map { it.id })
        assertEquals(1, report.unlocated)
        assertTrue(report.playable.none { it.id == "notset" })
        assertEquals(sites.sumOf { site -> site.regions.sumOf { it.value ?: 0L } }, report.totalReads)
    }

    /**
     * Projects the point (138, 36) with a MapLayout built from the canvas size and the screen
     * density, then taps 4 px right of and 3 px above it. The tap misses the exact point, so the
     * test checks the nearest-country choice.
     */
    @Test
    fun tapOnTheMapChoosesTheNearestCountry() {
        val root = map()
        val canvas = ComposeFinder.findByTag(root, "dashboard-world-canvas")!!
        val bounds = canvas.boundsInWindow
        val japan = MapLayout(Size(bounds.width, bounds.height), context.resources.displayMetrics.density).project(Offset(138f, 36f))
        val location = IntArray(2).also { root.view.getLocationInWindow(it) }
        // dispatchTouchEvent takes coordinates local to the root view, so the view's position in
        // the window is subtracted from the window bounds.
        val x = bounds.left + japan.x + 4f - location[0]
        val y = bounds.top + japan.y - 3f - location[1]
        val time = SystemClock.uptimeMillis()
        root.view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        ComposeFinder.idle()
        val detail = ComposeFinder.findByTag(root, "dashboard-world-country-detail")!!
        // The first child of the detail node holds the country name as its text.
        assertEquals("Japan", detail.children.first().config[SemanticsProperties.Text].first().text)
    }

    @Test
    fun siteCardFiltersTheCountryList() {
        val root = map()
        assertNotNull(ComposeFinder.findByTag(root, "dashboard-world-country-japan"))
        ComposeFinder.click(ComposeFinder.findByTag(root, "dashboard-world-site-union")!!)
        assertNull(ComposeFinder.findByTag(root, "dashboard-world-country-japan"))
        assertNotNull(ComposeFinder.findByTag(root, "dashboard-world-country-china"))
        ComposeFinder.click(ComposeFinder.findByTag(root, "dashboard-world-site-union")!!)
        assertNotNull(ComposeFinder.findByTag(root, "dashboard-world-country-japan"))
    }

    @Test
    fun missingGeometryShowsTheFailureText() {
        // A context whose assets cannot be read stands for a missing or unreadable geometry file.
        val broken = object : ContextWrapper(context) {
            override fun getAssets(): AssetManager = throw IOException("no assets")
        }
        // The failing context turns into a geography carrying an unavailableReason instead of an
        // exception.
        assertNotNull(loadGeography(broken).unavailableReason)
        // map() renders with the normal activity, so the failure text shown there comes from the
        // failed load kept in the shared cache, which reset() clears afterwards.
        val root = map()
        assertNotNull(ComposeFinder.findByText(root, context.getString(R.string.dashboard_map_geometry_failed)))
        // No loading tag remains, so the failure ends the loading state rather than leaving it
        // spinning.
        assertNull(ComposeFinder.findByTag(root, "dashboard-world-loading"))
    }

    @Test
    fun headerTotalsTheReadsAndTheTourPlaysAndPauses() {
        val root = map()
        // "224" is the formatted total of all stub reads; the tagged header must hold exactly one
        // text containing it.
        assertTrue(context.getString(R.string.dashboard_map_total_reads, "224") in ComposeFinder.texts(ComposeFinder.findByTag(root, "dashboard-world-total")!!).single())
        // Reads the playback button's content description again on each call, so it reflects the
        // state after every click.
        val playback = { ComposeFinder.findByTag(root, "dashboard-world-playback")!!.config[SemanticsProperties.ContentDescription].single() }
        assertEquals("Play regions", playback())
        ComposeFinder.click(ComposeFinder.findByTag(root, "dashboard-world-playback")!!)
        assertEquals("Pause region playback", playback())
        ComposeFinder.click(ComposeFinder.findByTag(root, "dashboard-world-playback")!!)
        assertEquals("Play regions", playback())
    }

    @Test
    fun countryRowShowsItsSitesUntilShowAll() {
        val root = map()
        // China's detail lists each site with its own value, 40 and 60. "Show all regions" closes
        // the detail.
        ComposeFinder.click(ComposeFinder.findByTag(root, "dashboard-world-country-china")!!)
        val detail = ComposeFinder.texts(ComposeFinder.findByTag(root, "dashboard-world-country-detail")!!)
        assertTrue(detail.containsAll(listOf("China", "union", "personal", "40", "60")))
        ComposeFinder.click(ComposeFinder.findByText(root, "Show all regions")!!)
        assertNull(ComposeFinder.findByTag(root, "dashboard-world-country-detail"))
    }
}
