/*
 * Holds the reading catalog: entries shown per language, plus every bundled entry kept as
 * `legacy`. Each bundled entry also keeps its old asset id as `legacyId`. `load` builds the
 * catalog from the bundled asset and `ReaderCatalogV1` data. `localized` and `refresh` select and
 * replace per-language entries. `migrate` rewrites saved ids, history, recorded dates and reading
 * positions from old ids to new ones, using the alias map built from `legacy`.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

data class Catalog(
    val revision: String,
    val entries: List<Entry>,
    val legacy: List<Entry>,
) {
    /**
     * An alias exists only when every legacy entry sharing an old id maps to one new id. For
     * example, old "a" with entries "x","x" gives a→x; with "x","y" no alias is made, and
     * `idFor("a")` returns "a".
     */
    private val aliases = legacy
        .groupBy { it.legacyId ?: it.id }
        .mapNotNull { (legacy, modern) -> modern.map(Entry::id).distinct().singleOrNull()?.let { legacy to it } }
        .toMap()

    fun idFor(id: String) = aliases[id] ?: id

    /**
     * Entries in the requested language come first, then "zh" entries whose id is missing from
     * that language. For example, en has [1,2] and zh has [2,3], giving en1, en2, zh3.
     */
    fun localized(language: String): List<Entry> {
        val fallback = entries.filter { it.locale == "zh" }
        if (language == "zh") return fallback
        val selected = entries.filter { it.locale == language }
        val ids = selected.mapTo(LinkedHashSet(), Entry::id)
        return selected + fallback.filterNot { it.id in ids }
    }

    /**
     * Only the requested language's entries are swapped out; other languages and `legacy` stay as
     * they were.
     */
    fun refresh(context: Context, language: String): Catalog {
        val (revision, selected) = ReaderCatalogV1.refresh(context, language, legacy)
        return copy(revision = revision, entries = entries.filterNot { it.locale == language } + selected)
    }

    @Throws(IOException::class)
    fun migrate(preferences: SharedPreferences) {
        // Old values are read before any write, so the change checks below compare stored data
        // against its migrated form.
        val saved = preferences.getStringSet("saved", emptySet()).orEmpty().toSet()
        val history = preferences.getString("history", "").orEmpty()
        val migratedSaved = saved.map(::idFor).toSet()
        // Blank lines are dropped, and ids that collapse onto the same new id keep only their
        // first position.
        val migratedHistory = history.lineSequence()
            .filter(String::isNotEmpty)
            .map(::idFor)
            .distinct()
            .joinToString("\n")
        val editor = preferences.edit()
        // The pre-migration values are kept once, so a later run never overwrites the original backup.
        if (saved != migratedSaved) {
            if (!preferences.contains("savedBeforeReaderV1")) {
                editor.putStringSet("savedBeforeReaderV1", saved)
            }
            editor.putStringSet("saved", migratedSaved)
        }
        if (history != migratedHistory) {
            if (!preferences.contains("historyBeforeReaderV1")) {
                editor.putString("historyBeforeReaderV1", history)
            }
            editor.putString("history", migratedHistory)
        }
        for (key in listOf("savedDates.v1", "readDates.v1")) {
            val dates = preferences.readRecordedDates(key)
            val migrated = readingCollectionDates(dates, ::idFor)
            if (dates != migrated) {
                editor.putRecordedDates(key, migrated)
            }
        }
        // Reading positions move to the new id only when the new id has none yet.
        for (entry in legacy) {
            val legacyId = entry.legacyId
            // Requiring `idFor(legacyId) == entry.id` skips ambiguous old ids, which keep no
            // alias.
            if (legacyId == null || legacyId == entry.id || idFor(legacyId) != entry.id) continue
            val oldKey = "position:${entry.locale}:$legacyId"
            val newKey = "position:${entry.locale}:${entry.id}"
            if (!preferences.contains("$newKey:index") && !preferences.contains("$newKey:offset") &&
                (preferences.contains("$oldKey:index") || preferences.contains("$oldKey:offset"))
            ) {
                // A side missing on the old key is written as 0. Old position keys are left in
                // place.
                editor.putInt("$newKey:index", preferences.getInt("$oldKey:index", 0))
                    .putInt("$newKey:offset", preferences.getInt("$oldKey:offset", 0))
            }
        }
        // `commit` writes synchronously, so all changes land together before `migrate` returns.
        editor.commit()
    }

    companion object {
        fun contentId(url: String) = ReaderCatalogV1.identity(url)

        @Throws(IOException::class, JSONException::class)
        fun load(context: Context): Catalog {
            val root = JSONObject(context.assets.open("catalog.json").bufferedReader().use { it.readText() })
            // Any schema other than 1 makes `check` throw `IllegalStateException`.
            check(root.getInt("schema") == 1)
            val array = root.getJSONArray("items")
            val bundled = List(array.length()) { index ->
                val item = array.getJSONObject(index)
                val blocksArray = item.getJSONArray("blocks")
                val blocks = List(blocksArray.length()) { blockIndex ->
                    val block = blocksArray.getJSONObject(blockIndex)
                    Block(
                        block.getString("type"),
                        block.optString("text"),
                        block.optString("url"),
                        block.optString("description"),
                    )
                }
                Entry(
                    id = item.getString("id"),
                    locale = item.getString("locale"),
                    section = item.getString("section"),
                    title = item.getString("title"),
                    summary = item.optString("summary"),
                    date = item.optString("date"),
                    url = item.getString("url"),
                    category = item.optString("category"),
                    categoryId = item.optString("categoryId"),
                    blocks = normalizeReaderBlocks(blocks, true),
                )
            }.map { it.copy(id = contentId(it.url) ?: it.id, legacyId = it.id) }
            // For each language, locally stored `ReaderCatalogV1` data wins; otherwise the bundled
            // entries of that locale are used.
            val entries = ReaderCatalogV1.languages.flatMap { language ->
                ReaderCatalogV1.local(context, language, bundled)
                    ?: bundled.filter { it.locale == language }
            }
            return Catalog(root.getString("revision"), entries, bundled)
        }
    }
}
