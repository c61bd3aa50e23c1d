/*
 * Drives the article reader under Robolectric with native graphics: each test composes
 * ReadingContent in a fresh ComponentActivity against the stub hosts, then finds, clicks and taps
 * nodes through ComposeFinder's walk of the semantics tree. open() must run first in every test.
 * It installs a recomposer whose endless animations wait instead of running, and it routes link
 * opens into `opened` rather than to another app. It also hands the component the same "reading"
 * preferences the tests seed and read back. Loads and layouts finish asynchronously, so every
 * helper polls with until(), idling the main looper between checks.
 */
package com.brabenor.reading

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.TextLayoutResult
import java.io.File
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The article reader as the reading pane composes it (ReadingContent), reading a body from the stub host. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArticleReaderTest {
    /**
     * Built anew in start() for each test; the preferences getter reads through it, so nothing may
     * touch preferences before start() has run.
     */
    private lateinit var activity: ComponentActivity
    /**
     * Every URI the composition's UriHandler received, in order; an in-page link must leave this
     * list unchanged.
     */
    private val opened = mutableListOf<String>()
    /**
     * Shared with ReadingContent, so a test can hide the chrome itself and then check that a
     * reader action shows it again.
     */
    private val chromeHidden = mutableStateOf(false)
    /**
     * A getter rather than a stored value because activity is lateinit; each call returns the
     * activity's "reading" preferences, the same ones handed to ReadingContent and
     * ProvideReaderAppearance.
     */
    private val preferences get() = activity.getSharedPreferences("reading", Context.MODE_PRIVATE)

    @Before
    fun start() {
        // The stub hosts are started before the activity exists, so the article body can load as
        // soon as the reader composes.
        Stubs.start()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        goOnline(activity.application)
    }

    private fun open(): ViewRootForTest {
        val app = activity.application
        // A new OfflineCache is built for each open() call.
        val offline = OfflineCache(app)
        // Compose's popups (menus) poll their place in an endless frame loop, and Robolectric's choreographer runs
        // each next frame inside the last one, so the looper would never idle while a menu is shown. Endless frame
        // loops wait instead, as under Compose's own test rule.
        val recomposer = activity.window.decorView.createLifecycleAwareWindowRecomposer(NoEndlessFrames, activity.lifecycle)
        activity.setContent(recomposer) {
            val scope = rememberCoroutineScope()
            // remember keeps a single ReadingContent for the life of the composition; without it,
            // each recomposition would build a new component with fresh state. The entry passed in
            // is morningNotes, its id is the selected id, and the session starts empty.
            val reading = remember {
                ReadingContent(
                    null, null, offline, PortableOffline(app), preferences, mutableStateOf(null), mutableStateOf(null),
                    mutableFloatStateOf(1f), chromeHidden, mutableStateOf(false), morningNotes, activity, {}, {},
                    mutableStateOf(OfflineState(busy = false)), mutableStateOf("en"), mutableIntStateOf(0),
                    mutableStateOf(emptySet()), scope, mutableStateOf(morningNotes.id), ReadingSession(), mutableStateOf(false),
                    mutableIntStateOf(0), mutableStateOf(null), {},
                )
            }
            // Records the URI instead of launching anything, so tests can assert which addresses
            // the reader tried to open.
            val links = remember { object : UriHandler { override fun openUri(uri: String) { opened += uri } } }
            // The appearance provider reads the same preferences the typography dialog writes, so
            // size, paper and typeface changes reach the reader.
            ProvideReaderAppearance(preferences) {
                CompositionLocalProvider(LocalUriHandler provides links) { reading(Modifier, true) }
            }
        }
        // Blocks until the activity's window is attached and holds a compose root. The result is
        // not needed, only the wait.
        ComposeFinder.root(activity)
        // The text "Light" is the signal that the article body has loaded and been composed;
        // open() returns the root that shows it.
        return await("Light")
    }

    /** Every window's compose root, newest first (dialogs and menus are windows of their own). */
    private fun roots(): List<ViewRootForTest> = ComposeFinder.roots().asReversed()

    /**
     * Roots are searched newest first, so a text shown both in an open dialog or menu and in the
     * pane below resolves to the dialog's node.
     */
    private fun find(text: String): SemanticsNode? = roots().firstNotNullOfOrNull { ComposeFinder.findByText(it, text) }

    /**
     * Waits for the text, then returns the window that holds it, which may be a dialog or menu
     * rather than the main pane.
     */
    private fun await(text: String): ViewRootForTest {
        until("'$text' shown") { find(text) != null }
        return roots().first { ComposeFinder.findByText(it, text) != null }
    }

    /**
     * Up to 200 rounds, each made of a ComposeFinder.idle(), which advances the looper by 100 ms,
     * followed by 25 ms of real sleep. After that it fails with every text on screen, so the error
     * shows what was there instead.
     */
    private fun until(what: String, done: () -> Boolean) {
        repeat(200) {
            ComposeFinder.idle()
            if (done()) return
            Thread.sleep(25)
        }
        error("never $what: ${roots().flatMap(ComposeFinder::texts)}")
    }

    /** How far the article list is scrolled (0 at its top). */
    private fun scrolled() = roots().firstNotNullOf { ComposeFinder.findByTag(it, "article-body") }
        .config[SemanticsProperties.VerticalScrollAxisRange].value()

    /**
     * Tries the fast lookup first. If that misses, await() waits for the text to appear, and the
     * second find is then sure to succeed, which is why the !! cannot throw there.
     */
    private fun click(text: String) = ComposeFinder.click(find(text) ?: await(text).let { find(text)!! })

    @Test
    fun opensTheEntryAndShowsHeadingBlocksTableAndCode() {
        val root = open()
        // The title, a heading, a table cell and a code span must all be composed on first open,
        // and the loading notice must be gone.
        listOf("Morning notes", "Morning", "Hour", "dim").forEach { assertNotNull(it, find(it)) }
        assertNull(find("Loading article"))
        // The body is a lazy list tagged "article-body". Scrolling it to index 4 composes an item
        // that is off screen at first, and the code line is awaited only after that scroll.
        ComposeFinder.findByTag(root, "article-body")!!.config[SemanticsActions.ScrollToIndex].action!!(4)
        await("light = 6")
    }

    @Test
    fun restoresTheSavedPositionAndSavesIt() {
        // The key is built from the locale "en" and the entry id "journal:morning-notes"; index 5
        // places a later section at the top.
        preferences.edit().putInt("position:en:journal:morning-notes:index", 5).apply()
        open()
        assertNotNull(find("Evening"))
        // A non-zero scroll proves that the saved index was restored rather than the list opening
        // at its top.
        assertTrue(scrolled() > 0f)
        // Reading also writes a layout entry under the same key prefix; the test polls because the
        // save happens asynchronously.
        until("position saved") { preferences.getString("position:en:journal:morning-notes:layout", null) != null }
    }

    @Test
    fun typographyDialogWritesSizePaperAndTypeface() {
        open()
        click("Typography")
        click("Warm")
        click("System sans serif")
        click("Increase text size")
        assertEquals("warm", preferences.getString("readerPaperStyle", null))
        assertEquals("sans", preferences.getString("readerTypeface.en", null))
        // A single press of "Increase text size" must store exactly readerScale(19) under "scale".
        assertEquals(readerScale(19), preferences.getFloat("scale", 0f))
    }

    @Test
    fun contentsJumpAndBackToTop() {
        open()
        click("Contents")
        click("Evening")
        await("The day ends.")
        // The chrome is hidden by hand so that the next assertion shows "Back to top" bringing it
        // back.
        chromeHidden.value = true
        click("Back to top")
        until("back at the top") { scrolled() == 0f }
        assertFalse(chromeHidden.value)
    }

    @Test
    fun linksScrollInPageOrGoToTheAppAndTheMenuOpensTheWebsite() {
        val root = open()
        // The tap lands inside the "later entry" span; that link leads to another entry, so it is
        // passed to the UriHandler.
        tapText(root, "See the evening notes and the later entry.", "later entry")
        assertEquals(listOf("https://reader.example/en/journal/first-light"), opened)
        // The "evening notes" link targets a section of this same article. It scrolls the list
        // instead, which is why `opened` still holds a single URI afterwards.
        tapText(root, "See the evening notes and the later entry.", "evening notes")
        await("The day ends.")
        assertEquals(1, opened.size)
        click("More actions")
        // The browser item sends the entry's own URL through the same UriHandler, so it is the
        // last URI recorded.
        click("Open in browser ↗")
        assertEquals(morningNotes.url, opened.last())
    }

    @Test
    fun linkMenuSavesThePosterAsPng() {
        open()
        click("More actions")
        click("Create sharing poster")
        click("Save PNG")
        // "Save PNG" starts a create-document request for a result; its suggested title is checked
        // before the test answers it.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("WY-reading.png", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val target = File(activity.cacheDir, "poster.png")
        // Answers the request with a file URI in the cache directory, so the poster bytes are
        // written where the test can read them.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        // Polls for up to 200 rounds of idle plus 20 ms sleep, while the file is still empty.
        repeat(200) { if (target.length() == 0L) { ComposeFinder.idle(); Thread.sleep(20) } }
        // The first four bytes must be the standard PNG signature, which shows that a PNG was
        // written and not just some file.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), target.readBytes().copyOf(4))
    }

    /**
     * Any infinite animation suspends until its scope is cancelled, so endless frame loops never
     * request frames and the looper can go idle while a menu is open.
     */
    private object NoEndlessFrames : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    /** Taps the place in a text where [part] is laid out, with real touch events. */
    private fun tapText(root: ViewRootForTest, text: String, part: String) {
        // The node is the whole text. Its layout is fetched so that the tap can land on one span
        // of the text rather than on the centre of the node.
        val node = ComposeFinder.findByText(root, text)!!
        val layouts = mutableListOf<TextLayoutResult>()
        node.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // The box of the third character of [part] is used, for example the 't' of "later entry",
        // so the tap lands inside the link and not on its edge.
        val box = layouts.first().getBoundingBox(text.indexOf(part) + 2)
        val location = IntArray(2).also { root.view.getLocationInWindow(it) }
        // boundsInWindow and the glyph box are in window coordinates; subtracting the root view's
        // window location turns them into the view-local coordinates that dispatchTouchEvent
        // expects.
        val x = node.boundsInWindow.left + box.center.x - location[0]
        val y = node.boundsInWindow.top + box.center.y - location[1]
        val time = SystemClock.uptimeMillis()
        // A down event and an up event at the same point, 50 ms apart, make a plain tap that
        // Compose's click detection accepts.
        root.view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Lets the click handlers and any scroll or navigation they start run before the caller
        // asserts.
        ComposeFinder.idle()
    }
}
