package com.brabenor.reading

import androidx.compose.ui.graphics.Color

/**
 * Holds the collection screen colors, choosing each dark or light value once at construction, so a
 * theme change needs a new instance.
 */
internal class DiscoverCollectionsPalette(dark: Boolean) {
    val ink = if (dark) Color.White else Color.Black
    val line = Color(if (dark) 0xFF414145 else 0xFFE7E7E8)
    val action = Color(if (dark) 0xFFA7CBFF else 0xFF2456AE)
    val prompt = Color(if (dark) 0xFFA6A7A8 else 0xFF5D636A)
    val panel = Color(if (dark) 0xFF252628 else 0xFFFAFAFA)
    val track = Color(if (dark) 0xFF424345 else 0xFFF4F3F3)
    val skill = Color(if (dark) 0xFF909CF8 else 0xFF5E55EC)
    val update = Color(if (dark) 0xFFF6D5FD else 0xFF663276)
}
