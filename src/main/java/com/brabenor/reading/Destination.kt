/*
 * Lists the five navigation destinations, each pairing a label text with a glyph; only Research
 * and Updates count as split catalogs.
 */
package com.brabenor.reading

internal enum class Destination(
    val label: UiText,
    val glyph: ReaderGlyph,
) {
    Discover(UiText.DISCOVER, ReaderGlyph.Compass),
    Research(UiText.RESEARCH, ReaderGlyph.Research),
    Updates(UiText.UPDATES, ReaderGlyph.Updates),
    AI(UiText.SKILLS, ReaderGlyph.Terminal),
    Explore(UiText.EXPLORE, ReaderGlyph.Search);

    val isSplitCatalog: Boolean get() = this == Research || this == Updates
}
