/*
 * Describes one metric tile: title, formatted value, glyph, accent colour, tag and an optional
 * featured flag.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

internal data class MetricData(
    val title: String,
    val value: String,
    val symbol: ReaderGlyph,
    val accent: Color,
    val tag: String,
    val featured: Boolean = false
)
