/*
 * Aggregates each site's read counts by country into rows matched to map geography, then sorts
 * them and derives summary figures. Each country is turned into a key by mapKey and redirected
 * through the geography aliases, so different spellings merge into one row. Counts from the same
 * site are summed. Rows are ordered by total reads, highest first, with ties broken by collation
 * in the given language.
 */
package com.brabenor.reading

import java.text.Collator
import java.util.Locale

internal class MapReport(
    sites: List<DashboardMapSite>,
    geography: MapGeography,
    language: String,
) {
    val rows: List<MapRow>
    val playable: List<MapRow>
    val maximum: Double
    val unlocated: Int
    val totalReads: Long get() = rows.sumOf { it.value(null) ?: 0L }
    val activeCountryCount: Int get() = playable.size
    val mappedSiteCount: Int get() = playable.flatMap { row -> row.values.values.filter { (it.count ?: 0L) > 0L }.map { it.siteID } }.toSet().size
    // True when some reads come from rows that have no place on the map.
    val includesUnlocatedReads: Boolean get() = rows.any { it.feature?.point == null && (it.value(null) ?: 0L) > 0L }

    init {
        val all = linkedMapOf<String, MapRow>()
        sites.forEach { site ->
            site.regions.forEach { item ->
                val key = mapKey(item.country).let { geography.aliases[it] ?: it }
                if (key.isEmpty()) return@forEach
                // The row keeps the country text and feature of the first item seen for its key.
                val current = all[key] ?: MapRow(key, item.country, geography.regions[key], emptyMap())
                // Negative values are treated as missing.
                val value = item.value?.takeIf { it >= 0L }
                val next = MapValue(
                    site.id,
                    site.name,
                    current.values[site.id].let { if (it != null) sumCounts(it.count, value) else value },
                )
                all[key] = current.copy(values = current.values + (site.id to next))
            }
        }
        val collator = Collator.getInstance(Locale.forLanguageTag(language))
        // A row with no total sorts as -1, after rows with zero reads.
        rows = all.values.sortedWith(compareByDescending<MapRow> { it.value(null) ?: -1L }.thenComparator { a, b -> collator.compare(a.country, b.country) })
        playable = rows.filter { it.feature?.point != null && it.values.values.any { value -> (value.count ?: 0L) > 0L } }
        // This is the largest single site count among playable rows. It is at least 1.0, and 1.0
        // when no row is playable.
        maximum = playable.maxOfOrNull { row -> row.values.values.maxOfOrNull { it.count ?: 0L } ?: 0L }?.coerceAtLeast(1L)?.toDouble() ?: 1.0
        unlocated = rows.count { it.feature?.point == null }
    }
}
