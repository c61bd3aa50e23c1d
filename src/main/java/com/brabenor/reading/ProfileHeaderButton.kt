/*
 * Draws a round 44dp tap target that shows a thin centered ring with a small caller-drawn 15dp
 * icon on top, and exposes the given description and test tag to accessibility and tests.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

// Round clickable header button with a thin ring and a small canvas drawn inside it.
@Composable
internal fun ProfileHeaderButton(
    contentDescription: String,
    testTag: String,
    enabled: Boolean,
    onClick: () -> Unit,
    content: DrawScope.() -> Unit,
) {
    // Clipping comes before clickable so the press indication stays inside the circle; with
    // enabled false, taps are ignored.
    Box(
        Modifier
            .size(44.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .semantics(mergeDescendants = false) { this.contentDescription = contentDescription }
            .testTag(testTag),
        contentAlignment = Alignment.Center,
    ) {
        // This empty box only draws its border, leaving a 4dp margin inside the 44dp tap area.
        Box(Modifier.size(36.dp).border(1.dp, ProfileRule, CircleShape))
        // The caller's lambda is the draw block, so its DrawScope size is 15dp in pixels.
        Canvas(Modifier.size(15.dp), content)
    }
}
