/*
 * Chooses every reflection color from one dark flag. Values are fixed when the object is built, so
 * switching themes needs a new instance.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

internal class ReflectionColors(dark: Boolean) {
    val paper = if (dark) Color(0xFF1F2022) else Color.White
    val ink = if (dark) Color.White else Color.Black
    val cardInk = Color(if (dark) 0xFFF5F5F5 else 0xFF0D0D0D)
    val iconSurface = Color(if (dark) 0xFF252628 else 0xFFFAFAFA)
    val line = Color(if (dark) 0xFF414145 else 0xFFE7E7E8)
    val prompt = Color(if (dark) 0xFFA6A7A8 else 0xFF5D636A)
    val action = Color(if (dark) 0xFFA7CBFF else 0xFF2456AE)
    val sage = Color(if (dark) 0xFFABCAB9 else 0xFF416552)
    val featuredSurface = Color(if (dark) 0xFF222D27 else 0xFFF0F5F1)
}
