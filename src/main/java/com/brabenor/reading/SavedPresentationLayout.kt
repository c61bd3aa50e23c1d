/*
 * Lists the saved-list layouts, each pairing a stable key, a localized label and a glyph; the key
 * builds tags like "prefix-layout-grid".
 */
package com.brabenor.reading

internal enum class SavedPresentationLayout(
    private val key: String,
    private val label: SavedCopy,
    val icon: ReaderGlyph
) {
    Compact("compact", SavedCopy.Compact, ReaderGlyph.Updates),
    Summary("summary", SavedCopy.Summary, ReaderGlyph.Paper),
    Illustrated("illustrated", SavedCopy.Illustrated, ReaderGlyph.Book),
    Grid("grid", SavedCopy.Grid, ReaderGlyph.Stack);

    fun text(language: String) = label.inLanguage(language)

    fun tag(prefix: String) = "$prefix-layout-$key"
}
