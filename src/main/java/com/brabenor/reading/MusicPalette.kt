/*
 * Picks each player colour from the dark flag once at construction, so switching theme needs a new
 * instance, not a change to this one.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

internal class MusicPalette(dark: Boolean) {
    val paper: Color = if (dark) Color(0xFF1F2022) else Color.White
    val panel: Color = if (dark) Color(0xFF252628) else Color(0xFFFAFAFA)
    val ink: Color = if (dark) Color.White else Color.Black
    val soft: Color = if (dark) Color(0xFFA6A7A8) else Color(0xFF5D636A)
    val line: Color = if (dark) Color(0xFF414145) else Color(0xFFE7E7E8)
    val music: Color = if (dark) Color(0xFFE8AD91) else Color(0xFF814B37)
    val selectionText: Color = if (dark) Color(0xFF1A1B1D) else Color.White
}
