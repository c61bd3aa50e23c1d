/*
 * Lays out a map slot and a country slot either side by side in a row or stacked in a column,
 * chosen from the wide flag, the available width and the font scale. The caller passes both slots
 * as composables that take a Modifier, so this class alone decides their sizes.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

internal class MapBoxContent(
    private val wide: Boolean,
    private val mapContent: @Composable (Modifier) -> Unit,
    private val countryContent: @Composable (Modifier) -> Unit
) {
    @Composable
    operator fun invoke() {
        BoxWithConstraints(Modifier.padding(16.dp)) {
            // Side by side only when there is room and the text is not scaled up too far.
            val sideBySide = wide && maxWidth >= 590.dp && LocalDensity.current.fontScale < 1.45f
            // Example: wide true, maxWidth 600dp and fontScale 1.3 give the row, while fontScale
            // 1.5 or maxWidth 580dp falls back to the column.
            if (sideBySide) Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                mapContent(Modifier.weight(1f))
                // The country panel keeps a fixed 245dp, and the weighted map takes the rest of
                // the row.
                countryContent(Modifier.width(245.dp))
            } else Column(verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start) {
                mapContent(Modifier.fillMaxWidth())
                HorizontalDivider(color = DashboardTheme.line)
                countryContent(Modifier.fillMaxWidth())
            }
        }
    }
}
