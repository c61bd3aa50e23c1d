/*
 * Forwards a row's text to ResearchCopy, reordering the arguments so the modifier comes before the
 * featured and accessibility flags.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun ResearchRowCopy(entry: Entry, language: String, colors: ResearchColors, featured: Boolean, accessibilitySize: Boolean, copyModifier: Modifier) {
    ResearchCopy(entry, language, colors, copyModifier, featured, accessibilitySize)
}
