/*
 * Tests the bundled catalog and its migration of saved preferences from legacy ids to
 * section-qualified ids. Catalog.load() reads the revision and legacy entries shipped with the
 * app. migrate() rewrites the saved set, the history, the save dates and the scroll-position keys,
 * and keeps one backup of the values it replaced. The migration test runs migrate() twice on the
 * same preferences to show that the second run maps the new values but leaves the first backups
 * alone.
 */
package com.brabenor.reading

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a zh entry whose new id and legacy id differ; its URL is formed from the section and
     * the legacy id.
     */
    private fun entry(id: String, legacyId: String, section: String = "journal") =
        Entry(id, "zh", section, id, "", "", "https://reader.example/zh/$section/$legacyId", "", "", emptyList(), legacyId)

    @Test
    fun loadReadsTheBundledCatalog() {
        val catalog = Catalog.load(context)
        assertEquals("bundled-1", catalog.revision)
        val first = catalog.legacy.first()
        assertEquals(listOf("first-light", "zh", "journal", "晨光札记"), listOf(first.legacyId, first.locale, first.section, first.title))
        assertEquals(listOf(Block("paragraph", "关于慢慢开始一天的札记。")), first.blocks)
    }

    @Test
    fun migrateMovesLegacyIdsOnceAndLeavesAmbiguousOnes() {
        // "intro" names two new ids, so it gets no alias.
        val catalog = Catalog("r", emptyList(), listOf(
            entry("journal:first-light", "first-light"),
            entry("journal:intro", "intro"),
            entry("papers:intro", "intro", "papers"),
        ))
        val prefs = context.getSharedPreferences("reading", Context.MODE_PRIVATE)
        // The history holds a blank line and repeats first-light under its new id. The save dates
        // list first-light twice, at 200 under the old id and at 100 under the new one. The
        // position keys use the old id.
        prefs.edit().putStringSet("saved", setOf("first-light", "intro"))
            .putString("history", "first-light\n\nintro\njournal:first-light")
            .putString("savedDates.v1", "first-light\t200\njournal:first-light\t100")
            .putInt("position:zh:first-light:index", 3).putInt("position:zh:first-light:offset", 7)
            .commit()
        catalog.migrate(prefs)
        // first-light is mapped to its new id while the ambiguous "intro" stays as it was.
        assertEquals(setOf("journal:first-light", "intro"), prefs.getStringSet("saved", null))
        // After mapping, the blank line is dropped and the two first-light lines collapse into
        // one.
        assertEquals("journal:first-light\nintro", prefs.getString("history", null))
        // The duplicate first-light date collapses into a single line, and the 200 entered under
        // the old id is the one kept.
        assertEquals("journal:first-light\t200", prefs.getString("savedDates.v1", null))
        // Both position values move to keys built with the new id, for example
        // "position:zh:journal:first-light:index" = 3.
        assertEquals(3 to 7, prefs.getInt("position:zh:journal:first-light:index", 0) to prefs.getInt("position:zh:journal:first-light:offset", 0))
        assertEquals(setOf("first-light", "intro"), prefs.getStringSet("savedBeforeReaderV1", null))

        // A second migration keeps the first backups.
        prefs.edit().putStringSet("saved", setOf("first-light")).putString("history", "first-light").commit()
        catalog.migrate(prefs)
        assertEquals(setOf("journal:first-light"), prefs.getStringSet("saved", null))
        // The backups still hold the values from before the first migration, not the ones written
        // just before the second.
        assertEquals(setOf("first-light", "intro"), prefs.getStringSet("savedBeforeReaderV1", null))
        assertEquals("first-light\n\nintro\njournal:first-light", prefs.getString("historyBeforeReaderV1", null))
    }
}
