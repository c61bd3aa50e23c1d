package com.brabenor.reading

import androidx.compose.ui.graphics.Color

/**
 * Each color takes its first value when dark is true and its second otherwise. Values are fixed
 * when the palette is built.
 */
class SavedPalette(dark: Boolean) {
    val ink = if (dark) Color.White else Color.Black
    /**
     * Card ink inverts the theme. It is near-white in dark mode and near-black in light mode, the
     * opposite of paper.
     */
    val cardInk = Color(if (dark) 0xFFF5F5F5 else 0xFF0D0D0D)
    val paper = if (dark) Color(0xFF1F2022) else Color.White
    val panel = if (dark) Color(0xFF2E2F32) else Color.White
    val grouped = Color(if (dark) 0xFF18191A else 0xFFF8F8F8)
    val icon = Color(if (dark) 0xFF252628 else 0xFFFAFAFA)
    val selected = Color(if (dark) 0xFF1A1B1D else 0xFFE9E9E9)
    val prompt = Color(if (dark) 0xFFA6A7A8 else 0xFF5D636A)
    val muted = Color(if (dark) 0xFF959697 else 0xFF787878)
    val line = Color(if (dark) 0xFF414145 else 0xFFE7E7E8)
    val favorite = Color(if (dark) 0xFFE4C27A else 0xFF755720)
    val recent = Color(if (dark) 0xFFAEB6FF else 0xFF494FA2)
    val action = Color(if (dark) 0xFFA7CBFF else 0xFF2456AE)
}
