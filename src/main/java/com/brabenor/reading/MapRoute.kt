/*
 * Holds one drawn route from a country to a site, with its endpoints, stroke path, width and
 * radius.
 */
package com.brabenor.reading

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

internal data class MapRoute(
    val country: String,
    val site: String,
    val start: Offset,
    val end: Offset,
    val path: Path,
    val width: Float,
    val radius: Float
)
