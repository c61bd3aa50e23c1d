/*
 * Renders each reading screen on its own in a fresh Robolectric activity and drives it through
 * ComposeFinder. `show` sets the content and returns the view root, `tag` finds a placed, active
 * node by test tag, and `tapTag` clicks it and lets Compose settle. Each test builds its own
 * entries with `entry` and collects callbacks into local lists or state. It then asserts on tagged
 * nodes, shown texts and the recorded ids. The very tall screen lets rows far down the lazy lists
 * be composed and tapped without scrolling.
 */
package com.brabenor.reading

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The Research, Updates, AI, Discover and Reflections screens, called with the arguments the
// shell's ReadingPage passes, over catalog entries built here.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h4000dp")
class SectionsTest {
    /**
     * Titles and subtitles are derived from the id, so tests find items by text; for example,
     * `entry("j2", ...)` shows "T j2". The language is always "en" and the list argument is always
     * empty.
     */
    private fun entry(id: String, section: String, date: String, category: String = "", categoryId: String = "", legacyId: String? = null) =
        Entry(id, "en", section, "T $id", "S $id", date, "https://reader.example/en/$section/$id", category, categoryId, emptyList(), legacyId)

    /**
     * Each call builds and starts a new ComponentActivity and hands it to the content, so screens
     * can build activity-bound helpers such as PortableOffline. It idles before reading the root
     * so the first composition is in place.
     */
    private fun show(content: @Composable (ComponentActivity) -> Unit): ViewRootForTest {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { content(activity) }
        ComposeFinder.idle()
        return ComposeFinder.root(activity)
    }

    // Lazy rows that left the list stay in the tree, deactivated, for reuse.
    private fun ViewRootForTest.tag(tag: String) = ComposeFinder.nodes(this)
        .firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag && generateSequence(it.layoutInfo) { l -> l.parentInfo }.all { l -> l.isPlaced && !l.isDeactivated } }
    /**
     * Fails with "no <tag>" when no visible node has the tag. The repeated idle passes let the
     * state a callback changed, such as the section, recompose before the next assertion reads it.
     */
    private fun ViewRootForTest.tapTag(tag: String) { ComposeFinder.click(tag(tag) ?: error("no $tag")); repeat(5) { ComposeFinder.idle() } }

    @Test
    fun researchFeaturesLatestJournalOpensAndSwitchesSection() {
        // The two journal entries differ by date, so j2 (2025) is the newest journal entry and is
        // expected as the featured title. The other three entries back the "3 items" text.
        val entries = listOf(entry("j1", "journal", "2024-01-01", "Method"), entry("j2", "journal", "2025-01-01", "Theory"),
            entry("p1", "papers", "2024-06-01", "Draft"), entry("b1", "books", "2023-01-01"))
        var section by mutableStateOf("all")
        val opened = mutableListOf<String>()
        // The section lambda writes back into the `mutableStateOf` above, so tapping a category
        // recomposes the screen and the new section is visible to the assertion.
        val root = show { ResearchScreen(entries, "en", false, section, null, PortableOffline(it), { s -> section = s }, { e -> opened += e.id }, {}, Modifier) }
        assertNotNull(root.tag("research-featured"))
        assertNotNull(ComposeFinder.findByText(root, "T j2"))
        assertNotNull(ComposeFinder.findByText(root, "3 items"))
        // p1 is a papers entry and opens while the section is still "all".
        root.tapTag("catalog-item-p1")
        assertEquals(listOf("p1"), opened)
        root.tapTag("category-journal")
        assertEquals("journal", section)
    }

    @Test
    fun updatesNewestFirstWithYearMarkersAndTapOpensNotSaves() {
        // Dates span 2023 to 2025 with two entries in each of two categories, so the newest, u3,
        // leads and three distinct years remain for the markers.
        val entries = listOf(entry("u1", "blog", "2024-03-01", "Notes", "notes"), entry("u2", "blog", "2025-02-01", "Notes", "notes"),
            entry("u3", "blog", "2025-05-01", "Talks", "talks"), entry("u4", "blog", "2023-09-01", "Talks", "talks"))
        val opened = mutableListOf<String>(); val saved = mutableListOf<String>()
        // The last lambda records saves; the test expects a plain tap to call only the open
        // callback, leaving `saved` empty.
        val root = show { UpdatesScreen(entries, "en", false, null, PortableOffline(it), { e -> opened += e.id }, {}, Modifier, false, emptySet(), { e -> saved += e.id }) }
        // The newest entry leads; the index below spans three years, so each year is marked once.
        assertNotNull(ComposeFinder.findByText(root, "T u3"))
        listOf("2025", "2024", "2023").forEach { assertNotNull(ComposeFinder.findByText(root, it)) }
        root.tapTag("catalog-item-u1")
        assertEquals(listOf("u1"), opened)
        assertEquals(emptyList<String>(), saved)
    }

    @Test
    fun aiCatalogLeadsWithFeaturedSkillAndOpens() {
        // Ids with the "skills:update:" prefix are the entries expected to stay out of the catalog
        // rows, while plain skill ids such as skills:plan appear and open.
        val entries = listOf(entry("skills:plan", "skills", "2025-01-01", categoryId = "strategy"), entry("skills:ask", "skills", "2025-03-01", categoryId = "research"),
            entry("skills:misc", "skills", "2024-03-01", categoryId = "odd"),
            entry("skills:update:a", "skills", "2025-04-02"), entry("skills:update:b", "skills", "2025-03-09"))
        val opened = mutableListOf<String>()
        val root = show { AiScreen(entries, "en", false, null, PortableOffline(it), { e -> opened += e.id }, {}, Modifier, false, emptySet(), {}) }
        assertNotNull(root.tag("ai-featured"))
        assertNull(root.tag("catalog-item-skills:update:a"))
        root.tapTag("catalog-item-skills:plan")
        assertEquals(listOf("skills:plan"), opened)
    }

    @Test
    fun discoverOpensSectionsBooksFeedAndProfile() {
        val entries = listOf(entry("journal:f1", "journal", "2025-01-01"), entry("books:stakeholder-capital", "books", "2024-01-01"))
        // The feed lists one id with a matching entry and one ("missing") with none, plus one
        // published route whose link should reach the link callback.
        val feed = DiscoveryFeed(listOf("journal:f1", "missing"), emptyList(), listOf(PublishedRoute("Advice", "https://books.example/en/services/a/")), emptyList())
        val calls = mutableListOf<String>()
        val root = show {
            // Each callback records a distinct marker: "about", an entry id, "section:" plus the
            // section, or the link. This lets the single `calls` list check both which callback
            // fired and in what order.
            DiscoverScreen(entries, "en", false, feed, ReaderMusic(it), PortableOffline(it), null, {}, {}, {}, {}, { calls += "about" }, { e -> calls += e.id },
                { s -> calls += "section:$s" }, { l -> calls += l }, {}, Modifier, emptySet(), {})
        }
        // Taps run in list order, so they yield the first four expected calls. The blockchain link
        // comes from the screen itself, since no entry here has that id.
        listOf("discover-category-journal", "discover-skill", "discover-book-stakeholder-capital", "discover-book-blockchain").forEach { root.tapTag(it) }
        ComposeFinder.click(ComposeFinder.findByText(root, "T journal:f1")!!)
        ComposeFinder.click(ComposeFinder.findByText(root, "Advice")!!)
        // Substring match, since the profile card's text holds more than the word "About".
        ComposeFinder.click(ComposeFinder.findByText(root, "About", substring = true)!!)
        assertEquals(listOf("section:journal", "section:skills", "books:stakeholder-capital", "https://reading.example/en/books/blockchain/",
            "journal:f1", "https://books.example/en/services/a/", "about"), calls)
    }

    @Test
    fun reflectionsFeatureTheArticleAndOrderThemes() {
        // Only the first entry has a legacyId. Mind appears twice and the other themes once each,
        // so the themes block should list four distinct names.
        val entries = listOf(entry("meditation:072062ac", "meditation", "2024-01-01", "Mind", "mind", legacyId = "072062ac"),
            entry("meditation:a", "meditation", "2024-02-01", "Life", "life"), entry("meditation:b", "meditation", "2024-03-01", "Mind", "mind"),
            entry("meditation:c", "meditation", "2024-04-01", "Zeal", "zeal"), entry("meditation:d", "meditation", "2024-05-01", "Origin", "origin"))
        val root = show { ReflectionsScreen(entries, "en", {}, {}, Modifier, emptySet(), {}) }
        assertNotNull(root.tag("reflections-featured"))
        // Known themes follow the fixed order (origin, mind, life); unknown ones come after.
        assertEquals(listOf("Origin", "Mind", "Life", "Zeal"), ComposeFinder.texts(root.tag("reflections-themes")!!).filter { it in setOf("Origin", "Mind", "Life", "Zeal") })
    }
}
