/*
 * Renders the parts of a saved-options dropdown: a small semibold section heading and a clickable
 * menu row. Both take their colours from a SavedPalette, reading its prompt, ink and selected
 * entries, so passing the same palette to each keeps headings and rows consistent. Each row's
 * selection state comes from the caller and is not stored here.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Helpers used by the saved-options menu: the section heading and a single menu option.

@Composable
internal fun SavedOptionsHeading(title: String, colors: SavedPalette) {
    // Marking the text as a semantic heading lets accessibility services jump between menu
    // sections.
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp).semantics { heading() },
        color = colors.prompt,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Selection is shown both as a tinted rounded background and as a trailing check mark. onClick is
 * passed straight through, so the caller must update selected itself.
 */
@Composable
internal fun SavedOption(
    title: String,
    selected: Boolean,
    testTag: String,
    colors: SavedPalette,
    icon: ReaderGlyph? = null,
    onClick: () -> Unit
) {
    // Padding is applied before clip and background, so the highlight is inset 6dp from the menu
    // edges with 9dp rounded corners.
    DropdownMenuItem(
        text = {
            Text(
                text = title,
                color = colors.ink,
                fontSize = 15.sp,
                lineHeight = 20.sp
            )
        },
        onClick = onClick,
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) colors.selected else Color.Transparent)
            .testTag(testTag),
        leadingIcon = icon?.let {
            {
                // With contentDescription null, screen readers announce only the title, and the
                // glyph takes the prompt colour used by the heading.
                Icon(
                    it.icon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.prompt
                )
            }
        },
        trailingIcon = if (selected) {
            {
                // The check mark uses the ink colour of the title and is smaller than the leading
                // glyph, 15dp against 18dp.
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = colors.ink
                )
            }
        } else {
            // Null leaves the trailing slot empty, so unselected rows show no check mark.
            null
        }
    )
}
