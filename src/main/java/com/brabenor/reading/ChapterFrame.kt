package com.brabenor.reading

/** Measured chapter geometry: list index, top offset and height. */
internal data class ChapterFrame(val index: Int, val top: Int, val height: Int) {
    val bottom get() = top + height
    /**
     * Float midpoint, so odd heights keep the half: top 100, height 51 gives 125.5.
     */
    val center get() = top + height * 0.5f
}
