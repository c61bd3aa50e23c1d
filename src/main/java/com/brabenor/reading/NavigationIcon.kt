/*
 * Draws a destination's glyph as a 25.dp icon, with the label as its accessibility description.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun NavigationIcon(tab: Destination, label: String) {
    Icon(
        imageVector = tab.glyph.icon,
        contentDescription = label,
        modifier = Modifier.size(25.dp),
    )
}
