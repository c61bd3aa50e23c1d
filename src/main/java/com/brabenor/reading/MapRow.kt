/*
 * Pairs a country row with counts per site, giving per-site and summed values and a display name
 * chosen by language and locale.
 */
package com.brabenor.reading

import java.util.Locale

internal data class MapRow(
    val id: String,
    val country: String,
    val feature: MapFeature?,
    val values: Map<String, MapValue>
) {
    /**
     * A missing site and a null count both read as zero, so either gives false.
     */
    fun hasPositiveValue(site: String): Boolean =
        (values[site]?.count ?: 0L) > 0L

    // With no site given, the counts of all sites are summed.
    fun value(site: String?): Long? =
        when (site) {
            // Starting the fold at 0 means an empty map yields 0, not null, because sumCounts is
            // never called.
            null -> values.values.fold(0L as Long?) { total, item ->
                sumCounts(total, item.count)
            }
            else -> values[site]?.count
        }

    fun displayName(locale: Locale, language: String): String =
        when {
            // Chinese shows the raw country string, so no locale lookup or copy mapping happens.
            language == "zh" -> country
            feature?.code != null -> {
                // Builds a locale holding only the feature's region code and asks for that
                // country's name in the given locale.
                val displayName = Locale.Builder()
                    .setRegion(feature.code)
                    .build()
                    .getDisplayCountry(locale)
                // A blank localized name falls back to the raw country string.
                displayName.ifBlank { country }
            }
            country == "其他地区" -> MapCopy.OtherRegions.text(language)
            // "(not set)" matches in any letter case.
            country == "未知" || country.equals("(not set)", ignoreCase = true) ->
                MapCopy.Unknown.text(language)
            else -> country
        }
}
