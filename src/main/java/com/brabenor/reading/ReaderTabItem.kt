/*
 * Renders one tappable tab for a Destination, with its glyph icon above a short label in the
 * requested language. The caller supplies the selection state, and it drives both the visual
 * emphasis and the accessibility selected flag; tapping only calls onClick.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Draws one destination tab: its icon over a one-line label.
@Composable
internal fun ReaderTabItem(
    destination: Destination,
    selected: Boolean,
    language: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    minWidth: Dp = 52.dp,
) {
    // AI skips translation and shows the fixed text "AI" in every language; other destinations go
    // through inLanguage.
    val label = if (destination == Destination.AI) "AI" else destination.label.inLanguage(language)
    // sizeIn comes before clickable, so the tap area is at least minWidth by 50dp, and the padding
    // falls inside it; a destination named LIBRARY gets the test tag "tab-library".
    Column(
        modifier = modifier
            .sizeIn(minWidth = minWidth, minHeight = 50.dp)
            .testTag("tab-${destination.name.lowercase()}")
            .semantics { this.selected = selected }
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = 3.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon needs no description because the label sits in the same clickable Column. The
        // 2dp padding after the background shrinks the glyph to 22dp inside the 26dp circle.
        Icon(
            imageVector = destination.glyph.icon,
            contentDescription = null,
            modifier = Modifier
                .size(26.dp)
                .background(
                    color = if (selected) MaterialTheme.colorScheme.surfaceContainerHigh
                    else Color.Transparent,
                    shape = CircleShape,
                )
                .padding(2.dp),
        )
        // One line with an ellipsis keeps long translations from making the tab taller.
        Text(
            text = label,
            fontSize = 10.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
