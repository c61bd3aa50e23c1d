/*
 * Each test renders a screen with show(), which also stores the activity; later clipboard,
 * activity-result and web-view checks read it, so show() must come first. Interactions find nodes
 * by test tag or text, fail with error() when a node is missing, and call settle() after each
 * click. Menus and popups open in their own window, so they are reached through
 * ComposeFinder.topRoot(). Callbacks append ids to local lists, and the assertions compare those
 * lists with what the screen should have requested.
 */
package com.brabenor.reading

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

// Explore, Saved, Recent, entry actions, Settings, the links directory, QR scan and the in-app
// browser, each called with the arguments the shell's ReadingPage passes.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h4000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExploreTest {
    /**
     * Builds an English Entry whose URL is made from the section and id, with a body of one
     * paragraph holding `text`.
     */
    private fun entry(id: String, section: String, title: String, date: String = "", text: String = "") =
        Entry(id, "en", section, title, "", date, "https://reader.example/en/$section/$id", "", "", listOf(Block("paragraph", text)))

    /**
     * Assigned by show(); read for the clipboard service, activity results and the view tree.
     */
    private lateinit var activity: ComponentActivity
    private fun show(content: @Composable (ComponentActivity) -> Unit): ViewRootForTest {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { content(activity) }
        settle()
        return ComposeFinder.root(activity)
    }


    // Runs the main looper's tasks due within 100 ms, then measures and lays out every window, as compose ui-test
    // does: here a Compose invalidation leads to no draw, so a pending layout waits; and an open popup polls its
    // position on every frame, each frame request moving the clock on, so ComposeFinder.idle() would never return.
    private fun settle() = repeat(3) {
        // Each of the three rounds fixes its own 100 ms window from the current clock, so a task
        // queued by an earlier round can still run in a later one.
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + 100
        // A next-task time of 0 means the queue is empty; the range starts at 1, so the loop stops
        // then, and it also stops at tasks due after the window.
        while (looper.nextScheduledTaskTime.toMillis() in 1..end) looper.runOneTask()
        // Lays out every window root, popups included, not only the activity's.
        ComposeFinder.roots().forEach { it.measureAndLayoutForTest() }
    }

    private fun ViewRootForTest.tag(tag: String) = ComposeFinder.findByTag(this, tag)
    private fun ViewRootForTest.tapTag(tag: String) = ComposeFinder.click(tag(tag) ?: error("no $tag"), ::settle)
    private fun ViewRootForTest.tapText(text: String) = ComposeFinder.click(ComposeFinder.findByText(this, text) ?: error("no $text"), ::settle)
    /**
     * Invokes the long-click action directly, then returns the topmost root, where the opened menu
     * lives, so the caller can tap in it.
     */
    private fun ViewRootForTest.longPress(tag: String): ViewRootForTest {
        tag(tag)!!.config[SemanticsActions.OnLongClick].action!!.invoke(); settle()
        return ComposeFinder.topRoot()
    }
    /**
     * Tests rely on the order of the returned tags to check the order of list rows.
     */
    private fun ViewRootForTest.tags(prefix: String) = ComposeFinder.nodes(this).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }.filter { it.startsWith(prefix) }
    /**
     * Polls up to 200 times with a 20 ms sleep and a settle() between checks, then fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) { if (condition()) return; Thread.sleep(20); settle() }
        error("condition not met")
    }

    @Test
    fun exploreSearchesTitlesThenFullTextAndKeepsTheResult() {
        val entries = listOf(entry("b", "papers", "Beta", text = "the gamma ray"), entry("a", "journal", "Gamma notes"), entry("c", "books", "Delta"))
        var query by mutableStateOf("")
        val session = ReaderSearchSession()
        val opened = mutableListOf<String>()
        val saved = mutableListOf<String>()
        val root = show { SearchScreen(entries, "en", query, { query = it }, { e -> opened += e.id }, {}, {}, {}, {}, {}, null, {}, {}, {}, false, {}, {}, Modifier, session, emptySet(), { e -> saved += e.id }, PortableOffline(it)) }
        // With an empty query, the recent list shows and "explore-music" is absent.
        assertNotNull(root.tag("search-recent"))
        assertNull(root.tag("explore-music"))
        query = "gamma"
        // The session computes the result asynchronously, so the test waits for it and then
        // settles to draw it.
        waitFor { session.result != null }
        settle()
        // Title matches rank above matches in the body text.
        assertEquals(listOf("explore-result-a", "explore-result-b"), root.tags("explore-result-") - "explore-result-count")
        // Two items match: a by its title and b by its body text "the gamma ray"; c matches
        // neither.
        assertEquals("2 items", ComposeFinder.findByTag(root, "explore-result-count")!!.config[SemanticsProperties.Text].single().text)
        // The papers filter keeps only b.
        root.tapTag("explore-section-papers")
        assertEquals(listOf("explore-result-b"), root.tags("explore-result-") - "explore-result-count")
        // Tapping the bookmark records a save without opening the entry; only the row tap opens
        // it.
        root.tapTag("explore-bookmark-b")
        root.tapTag("explore-result-b")
        assertEquals(listOf("b"), saved)
        assertEquals(listOf("b"), opened)
        query = "zzz"
        waitFor { root.tag("explore-no-results") != null }
    }

    @Test
    fun savedFiltersBySectionAndStoresLayoutAndOrder() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("reading", Context.MODE_PRIVATE)
        val bookmarks = listOf(entry("j1", "journal", "Zeta", "2024-01-01"), entry("p1", "papers", "Alpha", "2025-01-01"), entry("j2", "journal", "Mid"))
        val root = show { FavoritesScreen(bookmarks, "en", prefs, PortableOffline(it), {}, {}, {}, Modifier) }
        // Before any choice, rows follow the order of the given list.
        assertEquals(listOf("saved-entry-j1", "saved-entry-p1", "saved-entry-j2"), root.tags("saved-entry-"))
        root.tapTag("saved-options")
        // The options menu opens in a popup, so the choice is tapped in the top root.
        ComposeFinder.topRoot().tapTag("saved-order-title")
        assertEquals("Title", prefs.getString("savedOrder.v1", null))
        // Title order is Alpha, Mid, Zeta, which maps to p1, j2, j1, and the choice is stored
        // under "savedOrder.v1".
        assertEquals(listOf("saved-entry-p1", "saved-entry-j2", "saved-entry-j1"), root.tags("saved-entry-"))
        root.tapTag("saved-options")
        ComposeFinder.topRoot().tapTag("saved-layout-grid")
        assertEquals("Grid", prefs.getString("savedLayout.v1", null))
        root.tapTag("saved-category-journal")
        // The journal filter keeps j2 and j1, still in title order, and the count drops to 2.
        assertEquals(listOf("saved-entry-j2", "saved-entry-j1"), root.tags("saved-entry-"))
        assertNotNull(ComposeFinder.findByText(root, "2 items"))
    }

    @Test
    fun recentGroupsByDayAndRemovesFromHistory() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("reading", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val entries = listOf(entry("r1", "journal", "One"), entry("r2", "journal", "Two"), entry("r3", "papers", "Three"), entry("r4", "books", "Four"))
        // r2 is 1 s older than r1, r3 is exactly 24 h older, and r4 has no date.
        val dates = mapOf("r1" to now, "r2" to now - 1_000, "r3" to now - 86_400_000)
        val removed = mutableListOf<String>()
        val root = show { RecentScreen(entries, "en", prefs, dates, PortableOffline(it), { false }, {}, {}, { e -> removed += e.id }, Modifier, emptySet(), {}) }
        assertNotNull(root.tag("recent-entry-r1"))
        assertEquals(listOf("recent-day-today", "recent-day-yesterday", "recent-day-earlier"), root.tags("recent-day-"))
        // Removal goes through the row's only custom accessibility action, which reports r3 to the
        // callback.
        root.tag("recent-entry-r3")!!.config[SemanticsActions.CustomActions].single().action()
        assertEquals(listOf("r3"), removed)
    }

    @Test
    fun entryActionsOpenBookmarkAndCopyOnAnyRow() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("reading", Context.MODE_PRIVATE)
        val entries = listOf(entry("r1", "journal", "One"), entry("r2", "papers", "Two"))
        val opened = mutableListOf<String>()
        val toggled = mutableListOf<String>()
        val root = show { RecentScreen(entries, "en", prefs, emptyMap(), PortableOffline(it), { false }, {}, { e -> opened += e.id }, {}, Modifier, emptySet(), { e -> toggled += e.id }) }
        // Not bookmarked: "Open reader" is offered and opens without touching the bookmark.
        root.longPress("recent-entry-r2").tapText("Open reader")
        assertEquals(listOf("r2"), opened)
        assertEquals(emptyList<String>(), toggled)
        root.longPress("recent-entry-r2").tapText("Bookmark")
        assertEquals(listOf("r2"), toggled)
        root.longPress("recent-entry-r2").tapText("Copy website link")
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // The copied text equals the share URL built for r2.
        assertEquals(readerShareUrl(entries[1]), clip)
    }

    @Test
    fun settingsReportsChoicesAndShowsVersionAndRevision() {
        var language by mutableStateOf("en")
        var theme = "system"
        // language is Compose state, so the screen recomposes in the chosen language; theme is a
        // plain variable that is only read back after the callback.
        val root = show { SettingsScreen(language, { language = it }, theme, { theme = it }, 1f, {}, "r7", Modifier, null, { AppVersionSettingsContent(mutableStateOf(language)) }) }
        root.tapText("Dark")
        assertEquals("dark", theme)
        assertNotNull(ComposeFinder.findByText(root, "Installed version ${BuildConfig.VERSION_NAME} (build ${BuildConfig.VERSION_CODE})"))
        assertNotNull(ComposeFinder.findByText(root, "Content revision  r7"))
        // After the switch to "ja", the screen shows its Japanese heading.
        root.tapText("日本語")
        assertEquals("ja", language)
        assertNotNull(ComposeFinder.findByText(root, "読書設定"))
    }

    @Test
    fun directoryShowsBundledLinksSearchesAndOpens() {
        val opened = mutableListOf<String>()
        val root = show { NativeLinksScreen("en", { opened += it }, {}, Modifier) }
        // Links load asynchronously, so the test waits for the bundled "example" link.
        waitFor { root.tag("navigation-link-example") != null }
        root.tapTag("navigation-link-example")
        assertEquals(listOf("https://example.com/"), opened)
        // Search text is entered through the field's SetText action; a query that matches nothing
        // shows the empty state.
        ComposeFinder.findByTag(root, "navigation-search")!!.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString("nothing like it"))
        settle()
        assertNotNull(root.tag("navigation-empty"))
    }

    @Test
    fun directoryCacheIsRefusedForDuplicateIdsBadUrlsAndSize() {
        val context = RuntimeEnvironment.getApplication()
        val cache = File(context.cacheDir, "navigation-en.json")
        // feed() builds a cache document with a 64-character revision and a single section whose
        // id is "cached". loaded() writes it and returns the id of the only section
        // DirectoryFeed.local yields. "cached" means the file was accepted; "tools" means the
        // bundled directory was used instead.
        fun feed(links: String) = """{"schemaVersion":1,"locale":"en","revision":"${"a".repeat(64)}","sections":[{"id":"cached","title":"Cached","groups":[{"id":"g","title":"","links":[$links]}]}]}"""
        fun link(id: String, url: String) = """{"id":"$id","title":"T","summary":"","url":"$url"}"""
        fun loaded(text: String): String { cache.writeText(text); return DirectoryFeed.local(context, "en").single().id }
        assertEquals("cached", loaded(feed(link("a", "https://example.com/"))))
        // The refused cases are a duplicate link id, a URL with user info, an ftp URL, a URL over
        // 16,400 characters, and valid JSON padded past 2 MiB, so that last file is refused for
        // its size alone.
        assertEquals("tools", loaded(feed(link("a", "https://example.com/") + "," + link("a", "https://example.org/"))))
        assertEquals("tools", loaded(feed(link("a", "https://user@example.com/"))))
        assertEquals("tools", loaded(feed(link("a", "ftp://example.com/"))))
        assertEquals("tools", loaded(feed(link("a", "https://example.com/" + "x".repeat(16_400)))))
        assertEquals("tools", loaded(feed(link("a", "https://example.com/")) + " ".repeat(2 * 1024 * 1024)))
    }

    @Test
    fun scanDecodesAPickedQrImageAndCopiesIt() {
        val text = "https://example.com/scanned"
        // Encodes the text as a 240×240 QR matrix and paints set cells opaque black and the rest
        // opaque white (-1).
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) 0xFF000000.toInt() else -1)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "qr.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val root = show { ReaderScan("en", {}, Modifier) }
        root.tapText("Choose photo")
        // "Choose photo" starts an activity for a result; the test answers it with RESULT_OK and
        // the PNG's file URI, then waits for the decoded text to appear.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { ComposeFinder.findByText(root, text) != null }
        root.tapText("Copy")
        assertEquals(text, activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun browserLoadsThePageAndCloses() {
        var closed = false
        val root = show { InAppBrowser("https://example.com/page", "en", { closed = true }) }
        // Searches the view tree depth-first for the first WebView; its shadow reports the last
        // URL it was asked to load.
        fun find(view: View): WebView? = view as? WebView ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        assertEquals("https://example.com/page", shadowOf(find(activity.window.decorView)!!).lastLoadedUrl)
        root.tapText("Back")
        assertTrue(closed)
    }
}
