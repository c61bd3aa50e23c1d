/*
 * Holds a fixed dark palette of fully opaque ARGB colors, plus a lookup for per-site accent
 * colors.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color

object DashboardTheme {
    val background = Color(0xFF050914)
    val surface = Color(0xFF0C1526)
    val raised = Color(0xFF142039)
    val ink = Color(0xFFF4F8FF)
    val secondary = Color(0xFFBDCAE0)
    val muted = Color(0xFF91A3C0)
    val line = Color(0xFF2A3C58)
    val paper = Color(0xFF0A1220)
    val cyan = Color(0xFF65E6F5)
    val violet = Color(0xFFB7A4FF)
    val mint = Color(0xFF76ECC8)
    val amber = Color(0xFFFFD091)

    /**
     * Id "asset" gets cyan and "union" gets violet; any other id, including an empty one, falls
     * back to mint.
     */
    fun siteColor(id: String) = when (id) {
        "asset" -> cyan
        "union" -> violet
        else -> mint
    }
}
