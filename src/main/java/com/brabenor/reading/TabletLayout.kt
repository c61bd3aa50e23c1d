/*
 * Chooses tablet column widths from screen width and font scale: a fixed sidebar once width
 * allows, and a list column only when the rest fits the list minimum, a full-width reader and a
 * divider.
 */
package com.brabenor.reading

import kotlin.math.floor

data class TabletLayout(val sidebarWidth: Float?, val listWidth: Float?) {
    companion object {
        fun measure(width: Float, fontScale: Float): TabletLayout {
            val large = fontScale >= 1.3f
            val sidebar = if (width >= if (large) 900f else 700f) 174f else null
            val content = width - (sidebar?.plus(1f) ?: 0f)
            val minList = if (large) 248f else 215f
            val maxReader = if (large) 520f else 425f
            val list = if (content >= minList + maxReader + 1f) {
                // For example, 1000 wide at normal scale leaves 825, giving a list of 231.
                floor(content * 0.28f).coerceIn(minList, 326f)
            } else {
                null
            }
            return TabletLayout(sidebar, list)
        }

        fun canPinOutline(width: Float, fontScale: Float): Boolean {
            val large = fontScale >= 1.3f
            val minReader = if (large) 580f else 485f
            // The 1 is the divider.
            return width >= outlineWidth + minReader + 1f
        }

        const val outlineWidth = 230f
    }
}
