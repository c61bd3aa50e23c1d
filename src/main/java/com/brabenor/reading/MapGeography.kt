/*
 * Loads map geography from a bundled JSON asset once and returns that same instance on every later
 * call. Regions are keyed by their id, and aliases send one key to another. Boundary polygons
 * become one list of point rings, each point read through mapCoordinate. Any read or parse failure
 * yields an empty geography whose unavailableReason holds the error text.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.ui.geometry.Offset
import org.json.JSONObject

internal data class MapGeography(
    val regions: Map<String, MapFeature>,
    val aliases: Map<String, String>,
    val rings: List<List<Offset>>,
    val unavailableReason: String? = null,
) {
    companion object {
        /**
         * Shared by all callers; it is read and written only inside the synchronized load.
         */
        private var cached: MapGeography? = null
        val Empty = MapGeography(emptyMap(), emptyMap(), emptyList())

        @Synchronized
        fun load(context: Context): MapGeography {
            // A failed load is cached too, so later calls never retry the asset.
            cached?.let { return it }
            // Any read or parse error yields Empty with the reason instead of throwing.
            val loaded = runCatching {
                val root = context.assets.open("reader/dashboard-world-geometry.json").bufferedReader().use {
                    JSONObject(it.readText())
                }
                val regions = root.getJSONArray("regions").let { regions ->
                    (0 until regions.length()).associate { index ->
                        val region = regions.getJSONObject(index)
                        // A repeated id keeps the last region, because associate overwrites
                        // earlier entries with the same key.
                        region.getString("id") to MapFeature(
                            code = region.takeUnless { !it.has("code") || it.isNull("code") }?.optString("code"),
                            point = region.optJSONArray("point")?.let(::mapCoordinate),
                            representative = region.getBoolean("representative"),
                        )
                    }
                }
                val aliases = root.getJSONObject("aliases").let { aliases ->
                    aliases.keys().asSequence().associateWith(aliases::getString)
                }
                MapGeography(
                    regions = regions,
                    aliases = aliases,
                    rings = root.getJSONArray("boundaries").let { boundaries ->
                        (0 until boundaries.length()).flatMap { boundary ->
                            val polygon = boundaries.getJSONArray(boundary)
                            (0 until polygon.length()).map { ring ->
                                val points = polygon.getJSONArray(ring)
                                (0 until points.length()).map { index -> mapCoordinate(points.getJSONArray(index)) }
                            }
                        }.filter { it.isNotEmpty() }
                    },
                )
            }.getOrElse { Empty.copy(unavailableReason = it.toString()) }
            cached = loaded
            return loaded
        }
    }
}
