/*
 * Drives the real MainActivity under Robolectric against the stub content hosts. `launch` starts
 * the stubs, stores English in the "reading" preferences and builds the activity, then polls until
 * both Skip and Discover show. The helpers read tab selection from semantics, send Ctrl shortcuts
 * through `onKeyShortcut` and press Back through the dispatcher, each followed by an idle pass so
 * assertions see the recomposed tree. The tests cover shortcut blocking, panel and tab unwinding,
 * the About panel, the tablet sidebar and `TabletLayout.measure` sizes.
 */
package com.brabenor.reading

import android.content.Context
import android.view.KeyEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The shell as MainActivity starts it: the opening video, tabs, panels, shortcuts, Back and the layouts.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShellTest {
    /**
     * Set only by `launch`, so `root` and every helper need `launch` to run first; `root` reads
     * the view root anew on each access.
     */
    private lateinit var activity: MainActivity
    private val root: ViewRootForTest get() = ComposeFinder.root(activity)

    private fun shows(text: String) = ComposeFinder.findByText(root, text) != null
    /**
     * Yields null when the tab node is missing or carries no Selected property, which happens
     * while a panel covers the tabs. Hence tests compare against true rather than asserting truth.
     */
    private fun selected(tab: String) = ComposeFinder.findByTag(root, "tab-$tab")?.config?.getOrNull(SemanticsProperties.Selected)
    /**
     * Returns the activity's answer: true when the shortcut was handled, false when it was passed
     * on.
     */
    private fun ctrl(keyCode: Int, meta: Int = 0) = activity.onKeyShortcut(
        keyCode, KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON or meta),
    ).also { ComposeFinder.idle() }
    private fun back() { activity.onBackPressedDispatcher.onBackPressed(); ComposeFinder.idle() }

    /** Starts the app in English and waits for the catalog under the opening video; [skip] closes the video. */
    private fun launch(skip: Boolean = true) {
        Stubs.start()
        // Written with `commit` before the activity is built, so the app starts in English.
        RuntimeEnvironment.getApplication().getSharedPreferences("reading", Context.MODE_PRIVATE).edit().putString("language", "en").commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Up to 400 passes with 20 ms sleeps wait for the catalog loaded off the main thread.
        // `return@repeat` only ends the current pass, so later passes still run but stop right
        // after the check.
        repeat(400) { if (shows("Skip") && shows("Discover")) return@repeat; Thread.sleep(20); ComposeFinder.idle() }
        assertTrue(ComposeFinder.texts(root).toString(), shows("Skip") && shows("Discover"))
        if (skip) ComposeFinder.click(ComposeFinder.findByText(root, "Skip")!!)
    }

    @Test
    fun openingVideoCoversTheTabsAndBlocksShortcutsUntilSkipped() {
        launch(skip = false)
        // Blocked while the video covers the tabs; after Skip the same Ctrl+2 is handled and
        // selects the research tab.
        assertFalse(ctrl(KeyEvent.KEYCODE_2))
        ComposeFinder.click(ComposeFinder.findByText(root, "Skip")!!)
        assertFalse(shows("Skip"))
        assertTrue(ctrl(KeyEvent.KEYCODE_2))
        assertEquals(true, selected("research"))
    }

    @Test
    fun tabsPanelsAndBackUnwindInOrder() {
        launch()
        ComposeFinder.click(ComposeFinder.findByTag(root, "tab-updates")!!)
        assertTrue(shows("Work, life, and travel"))
        // Ctrl+comma opens the settings panel over the tabs. Back then unwinds the panel first,
        // then the updates tab back to Discover, and only the third Back finishes the activity.
        assertTrue(ctrl(KeyEvent.KEYCODE_COMMA))
        assertTrue(shows("Reading settings"))
        assertNull(selected("updates"))
        back()
        assertEquals(true, selected("updates"))
        back()
        assertEquals(true, selected("discover"))
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun profileCardOpensAboutAndBackClosesIt() {
        launch()
        ComposeFinder.click(ComposeFinder.findByText(root, "About Jordan Blake K.T.")!!)
        // Polls up to 100 passes for the About panel's scroll container before checking its text.
        repeat(100) { if (ComposeFinder.findByTag(root, "about-content-scroll") != null) return@repeat; Thread.sleep(20); ComposeFinder.idle() }
        assertTrue(shows("Placeholder introduction."))
        back()
        assertFalse(shows("Placeholder introduction."))
        assertEquals(true, selected("discover"))
    }

    @Test
    fun ctrlFOpensExploreAndShiftLIsPassedOnWithoutABook() {
        launch()
        assertTrue(ctrl(KeyEvent.KEYCODE_F))
        assertEquals(true, selected("explore"))
        // Ctrl+Shift+L is expected to be passed on (false) while no book is open.
        assertFalse(ctrl(KeyEvent.KEYCODE_L, KeyEvent.META_SHIFT_ON))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletSidebarLeadsToSettings() {
        launch()
        // The sidebar comes first in the tree, before the Discover screen's own Settings link.
        assertEquals("W.Y.", ComposeFinder.texts(root).first())
        ComposeFinder.click(ComposeFinder.findByText(root, "Settings")!!)
        assertTrue(shows("Reading settings"))
    }

    @Test
    fun tabletLayoutChoosesSidebarAndListByWidthAndTextSize() {
        // Worked sizes: 1200 wide gives sidebar 174 and list 287, and 641 gives only a list of
        // 215. 640 gives neither, so 641 is the narrowest width with a list. At 800 with a 1.3
        // text scale, the list is 248 and there is no sidebar.
        assertEquals(TabletLayout(174f, 287f), TabletLayout.measure(1200f, 1f))
        assertEquals(TabletLayout(null, 215f), TabletLayout.measure(641f, 1f))
        assertEquals(TabletLayout(null, null), TabletLayout.measure(640f, 1f))
        assertEquals(TabletLayout(null, 248f), TabletLayout.measure(800f, 1.3f))
    }
}
