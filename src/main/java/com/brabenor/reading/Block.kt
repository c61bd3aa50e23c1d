/*
 * Holds one unit of reader content; only type and text are required, and every other property has
 * a default.
 */
package com.brabenor.reading

/**
 * Being a data class, equality covers every property, nested span and cell lists included.
 */
data class Block(
    val type: String,
    val text: String,
    val url: String = "",
    val description: String = "",
    val spans: List<ReaderSpan> = emptyList(),
    val anchor: String = "",
    val level: Int = 2,
    val marker: String = "•",
    val depth: Int = 0,
    val rows: List<List<String>> = emptyList(),
    val originalUrl: String = "",
    val cellSpans: List<List<List<ReaderSpan>>> = emptyList(),
    val cellHeaders: List<List<Boolean>> = emptyList(),
    val publishedAnchor: String? = null,
    val figure: PublishedFigure? = null,
    val inlineAnchors: Set<String> = emptySet(),
)
