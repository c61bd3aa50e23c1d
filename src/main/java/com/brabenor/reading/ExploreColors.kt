/*
 * Chooses a UI color palette from one dark-or-light flag, computing every named color once when an
 * instance is built. Call sites pass the flag and read the colors they need.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

/**
 * Only dark is a constructor property, so equality, hashing and copy depend on it alone, and any
 * two instances with the same flag are equal.
 */
internal data class ExploreColors(val dark: Boolean) {
    /**
     * Each Color literal is ARGB with a full-alpha FF prefix, so none of these colors is
     * translucent.
     */
    val ink = if (dark) Color.White else Color.Black
    val cardInk = if (dark) Color(0xFFF5F5F5) else Color(0xFF0D0D0D)
    val panel = if (dark) Color(0xFF2E2F32) else Color.White
    val grouped = if (dark) Color(0xFF18191A) else Color(0xFFF8F8F8)
    val field = if (dark) Color(0xFF313334) else Color(0xFFF7F7F7)
    val line = if (dark) Color(0xFF414145) else Color(0xFFE7E7E8)
    val prompt = if (dark) Color(0xFFA6A7A8) else Color(0xFF5D636A)
    val action = if (dark) Color(0xFFA7CBFF) else Color(0xFF2456AE)
    val recent = if (dark) Color(0xFFAEB6FF) else Color(0xFF494FA2)
    val saved = if (dark) Color(0xFFF0AC7E) else Color(0xFF85431C)
    val reflection = if (dark) Color(0xFFABCAB9) else Color(0xFF416552)
    val reflectionSurface = if (dark) {
        Color(0xFF222D27)
    } else {
        Color(0xFFF0F5F1)
    }
}
