/*
 * Chooses one of two fixed ARGB colors for each navigation role, based only on the dark flag. As a
 * data class, two instances with the same flag are equal, and every color is fixed when the
 * instance is built.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

internal data class NavigationColors(val dark: Boolean) {
    val paper = if (dark) Color(0xFF1F2022) else Color.White
    val ink = if (dark) Color.White else Color.Black
    val cardInk = if (dark) Color(0xFFF5F5F5) else Color(0xFF0D0D0D)
    val field = if (dark) Color(0xFF313334) else Color(0xFFF7F7F7)
    val iconSurface = if (dark) Color(0xFF252628) else Color(0xFFFAFAFA)
    val line = if (dark) Color(0xFF414145) else Color(0xFFE7E7E8)
    val prompt = if (dark) Color(0xFFA6A7A8) else Color(0xFF5D636A)
    val action = if (dark) Color(0xFFA7CBFF) else Color(0xFF2456AE)
    val selected = if (dark) Color(0xFF1F2A37) else Color(0xFFE8F3FE)
}
