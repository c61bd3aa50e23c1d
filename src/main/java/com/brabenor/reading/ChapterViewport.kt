package com.brabenor.reading

/** Position of a chapter list item together with the viewport height and leading padding. */
internal data class ChapterViewport(
    val itemIndex: Int,
    val itemTop: Int,
    val height: Int,
    val beforePadding: Int,
)
