/*
 * Picks each color for the dark or light theme from the single dark flag. Because this is a data
 * class, two instances built with the same flag compare equal.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

internal data class ResearchColors(val dark: Boolean) {
    val ink = if (dark) Color.White else Color.Black
    val cardInk = Color(if (dark) 0xFFF5F5F5 else 0xFF0D0D0D)
    val action = Color(if (dark) 0xFFA7CBFF else 0xFF2456AE)
    val secondary = Color(if (dark) 0xFFA6A7A8 else 0xFF5D636A)
    val category = Color(if (dark) 0xFFAEB6FF else 0xFF494FA2)
    val line = Color(if (dark) 0xFF414145 else 0xFFE7E7E8)
    val grouped = Color(if (dark) 0xFF18191A else 0xFFF8F8F8)
    val selection = Color(if (dark) 0xFF1F2A37 else 0xFFE8F3FE)
}
