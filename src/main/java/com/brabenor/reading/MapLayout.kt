/*
 * Projects map coordinates onto a drawing area using one uniform scale.
 */
package com.brabenor.reading

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

// Fits a 360 by 145 degree longitude/latitude span into the given size, centred with padding.
internal class MapLayout(size: Size, density: Float) {
    /**
     * The smaller per-degree scale is used so both spans fit: 1000 by 400 at density 1 gives
     * min(2.74, 2.63), so 2.63.
     */
    private val scale = minOf((size.width - 12f * density) / 360f, (size.height - 18f * density) / 145f).coerceAtLeast(0f)
    private val origin = Offset(
        (size.width - 360f * scale) / 2f,
        (size.height - 145f * scale) / 2f + 5f * density,
    )

    fun project(point: Offset) = project(point.x, point.y)

    /**
     * Latitude 85 lands on the top edge, and y grows southward.
     */
    fun project(longitude: Float, latitude: Float) = Offset(
        origin.x + (longitude + 180f) * scale,
        origin.y + (85f - latitude) * scale,
    )
}
