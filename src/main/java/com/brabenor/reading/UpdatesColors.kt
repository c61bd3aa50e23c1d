/*
 * Chooses every palette colour once, at construction, from the dark flag, so callers create one
 * instance per theme.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

internal class UpdatesColors(dark: Boolean) {
    val ink = if (dark) Color.White else Color.Black
    /**
     * Card text is a near-white or near-black shade, slightly softer than pure ink.
     */
    val cardInk = if (dark) Color(0xFFF5F5F5) else Color(0xFF0D0D0D)
    val action = if (dark) Color(0xFFA7CBFF) else Color(0xFF2456AE)
    val prompt = if (dark) Color(0xFFA6A7A8) else Color(0xFF5D636A)
    val recent = if (dark) Color(0xFFAEB6FF) else Color(0xFF494FA2)
    val line = if (dark) Color(0xFF414145) else Color(0xFFE7E7E8)
    val grouped = if (dark) Color(0xFF18191A) else Color(0xFFF8F8F8)
    val selected = if (dark) Color(0xFF1F2A37) else Color(0xFFE8F3FE)
}
