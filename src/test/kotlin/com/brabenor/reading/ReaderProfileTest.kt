/*
 * Tests the ReaderProfile screen and the ReaderOpening video in Robolectric activities. Each show
 * builds a new activity, keeps its controller for teardown and waits until the profile content or
 * its unavailable message appears. Loads and timers run on real time, so until alternates real
 * sleeps with looper steps. startFilm steps single tasks because the loading spinner keeps the
 * looper from idling. The tests cover the language fallback, the saved motion toggle, the film's
 * error and retry, the contact email actions and closing the opening; the system animator scale is
 * set by reflection and reset after each test.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class ReaderProfileTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val preferences = app.getSharedPreferences("reading", Context.MODE_PRIVATE)
    /**
     * Counts calls to the play callback handed to ReaderProfile.
     */
    private var filmPlays = 0
    private lateinit var activity: ComponentActivity
    /**
     * Every activity a test built, so tearDown can destroy them all.
     */
    private val controllers = mutableListOf<ActivityController<ComponentActivity>>()

    @Before
    fun setUp() = ComposeFinder.resumeUiDispatcher()

    @After
    fun tearDown() {
        // Drives each activity to destroyed, then idles so work posted during teardown runs before
        // the next test.
        controllers.forEach { it.pause().stop().destroy() }
        ComposeFinder.idle()
        // Restores normal animation speed after a test that set it to 0.
        animatorDurationScale(1f)
    }

    private fun animatorDurationScale(scale: Float) {
        // ValueAnimator.setDurationScale is hidden from the public SDK, so it is called by
        // reflection; it is static, hence the null receiver.
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.java).invoke(null, scale)
    }

    private fun show(language: String, context: Context? = null): ViewRootForTest {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also(controllers::add).get()
        activity.setContent {
            // A passed context replaces the activity as LocalContext, which lets a test supply its
            // own assets.
            CompositionLocalProvider(LocalContext provides (context ?: activity)) {
                ReaderProfile(language, preferences, {}, { filmPlays++ }, Modifier)
            }
        }
        val root = ComposeFinder.root(activity)
        // The profile is read on the IO dispatcher.
        until { ComposeFinder.findByTag(root, "about-content-scroll") != null || ComposeFinder.findByText(root, "Content unavailable") != null }
        return root
    }

    // Steps real and looper time together (IO loads and coroutine delays run on real time), up to 10 s.
    private fun until(done: () -> Boolean) {
        repeat(1000) {
            if (done()) return
            Thread.sleep(10)
            ComposeFinder.idle(10)
        }
        error("timed out")
    }

    @Test
    fun profileTakesTheLanguageElseEnglishElseUnavailable() {
        // The zh profile exists and shows its own text; ja has none, so the English text is shown.
        assertNotNull(ComposeFinder.findByText(show("zh"), "占位介绍。"))
        assertNotNull(ComposeFinder.findByText(show("ja"), "Placeholder introduction."))
        // The profile asset here holds only an empty zh entry, so English falls through to
        // unavailable; with no assets at all the result is the same.
        val zhOnly = contextWithAssets("reader/about-profile.json" to """{"zh":{}}""")
        assertNotNull(ComposeFinder.findByText(show("en", zhOnly), "Content unavailable"))
        assertNotNull(ComposeFinder.findByText(show("en", contextWithAssets()), "Content unavailable"))
    }

    @Test
    fun motionToggleIsSavedAndOffWithoutSystemAnimations() {
        var root = show("en")
        // Toggling pauses motion and saves it as profileMotionPaused; the default of false in the
        // read means only a saved true passes.
        ComposeFinder.click(ComposeFinder.findByTag(root, "about-motion-toggle")!!)
        assertTrue(preferences.getBoolean("profileMotionPaused", false))
        assertNotNull(ComposeFinder.findByText(root, "Resume motion"))
        ComposeFinder.click(ComposeFinder.findByTag(root, "about-motion-toggle")!!)
        // The default of true in the read means only a saved false passes.
        assertFalse(preferences.getBoolean("profileMotionPaused", true))
        // With system animations off, a fresh screen shows motion paused and the toggle disabled,
        // even though the saved value is now false.
        animatorDurationScale(0f)
        root = show("en")
        assertNotNull(ComposeFinder.findByTag(root, "about-motion-toggle")!!.config.getOrNull(SemanticsProperties.Disabled))
        assertNotNull(ComposeFinder.findByText(root, "Resume motion"))
    }

    /**
     * Depth-first search of the view tree for the first VideoView, since the player is an Android
     * view under the activity's decor view.
     */
    private fun videoView(view: View): VideoView? = when (view) {
        is VideoView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { videoView(view.getChildAt(it)) }
        else -> null
    }

    // Taps the poster and steps the main looper until the player is there: while the film loads,
    // its spinner animates without end, so the looper is never idle.
    private fun startFilm(root: ViewRootForTest): ShadowVideoView {
        // Runs the poster's click action through semantics.
        ComposeFinder.findByTag(root, "profile-film-play")!!.config[SemanticsActions.OnClick].action!!()
        repeat(500) {
            videoView(activity.window.decorView)?.let { return shadowOf(it) }
            // runOneTask runs a single task, so the loop can end once the view appears even though
            // the looper never idles; after 500 tasks it fails.
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        error("no film player")
    }

    private fun scrollTo(root: ViewRootForTest, index: Int) {
        // ScrollToIndex takes an item index of the content list; the tests use 1 for the shortcuts
        // and 5 to reach the contact buttons.
        ComposeFinder.findByTag(root, "about-content-scroll")!!.config[SemanticsActions.ScrollToIndex].action!!(index)
        ComposeFinder.idle()
    }

    @Test
    fun filmStreamsFailsAndRetries() {
        val root = show("en")
        // With motion paused, the chapter jump scrolls at once and the particles stand still.
        ComposeFinder.click(ComposeFinder.findByTag(root, "about-motion-toggle")!!)
        // The shortcuts sit below the hero; the film shortcut scrolls to the film.
        scrollTo(root, 1)
        ComposeFinder.click(ComposeFinder.findByTag(root, "about-jump-film")!!)
        var video = startFilm(root)
        // The play callback runs once per start, so a retry makes it 2.
        assertEquals(1, filmPlays)
        assertEquals("https://media.example/about/profile-film.mp4?v=20260926b", video.videoURIString)
        // Simulates a player error; the screen then offers a retry.
        video.onErrorListener.onError(null, 1, 0)
        ComposeFinder.idle()
        assertNotNull(ComposeFinder.findByText(root, "The video is unavailable. Tap to try again."))
        video = startFilm(root)
        assertEquals(2, filmPlays)
        // Preparing the player removes the loading label and shows the player.
        video.onPreparedListener.onPrepared(null)
        ComposeFinder.idle()
        assertNull(ComposeFinder.findByText(root, "Loading video"))
        assertNotNull(ComposeFinder.findByTag(root, "profile-film-player"))
    }

    @Test
    fun contactMailsTheAddressAndCopyEmailCopiesIt() {
        val root = show("en")
        scrollTo(root, 5)
        ComposeFinder.click(ComposeFinder.findByTag(root, "about-contact-email")!!)
        // A mailto SENDTO intent carries the address as its scheme-specific part.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("hello@studio.example", mail.data!!.schemeSpecificPart)
        assertNotNull(ComposeFinder.findByText(root, "Copy email"))
        ComposeFinder.click(ComposeFinder.findByTag(root, "about-copy-email")!!)
        assertEquals("hello@studio.example", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertNotNull(ComposeFinder.findByText(root, "Email copied"))
    }

    @Test
    fun contactCopiesTheAddressWhenNoMailAppTakesIt() {
        val root = show("en")
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // without a mail app; the click must then copy the address instead.
        shadowOf(activity.application).checkActivities(true)
        scrollTo(root, 5)
        ComposeFinder.click(ComposeFinder.findByTag(root, "about-contact-email")!!)
        assertEquals("hello@studio.example", activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertNotNull(ComposeFinder.findByText(root, "Email copied"))
    }

    @Test
    fun openingPlaysTheVideoAndSkipBackOrTheTimerCloseIt() {
        var dismissed = 0
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also(controllers::add).get()
        activity.setContent { ReaderOpening("en", false) { dismissed++ } }
        ComposeFinder.root(activity)
        // Waits for the opening's VideoView to be added.
        until { videoView(activity.window.decorView) != null }
        val video = shadowOf(videoView(activity.window.decorView)!!)
        // The opening plays from the app's raw resource.
        assertEquals("android.resource://${app.packageName}/${R.raw.wy_opening}", video.videoURIString)
        // Skip and back each dismiss once, so the callback count rises with each route.
        ComposeFinder.click(ComposeFinder.findByText(ComposeFinder.root(activity), "Skip")!!)
        assertEquals(1, dismissed)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, dismissed)
        // Closes by itself 6.5 s after it starts.
        until { dismissed == 3 }
    }
}
