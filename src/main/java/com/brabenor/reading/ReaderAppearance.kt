/*
 * Holds a paper and per-locale typefaces; unset locales fall back to Serif.
 */
package com.brabenor.reading

data class ReaderAppearance(
    val paper: ReaderPaper = ReaderPaper.Standard,
    val typefaces: Map<String, ReaderTypeface> = emptyMap()
) {
    fun typeface(locale: String): ReaderTypeface = typefaces[locale] ?: ReaderTypeface.Serif
}
