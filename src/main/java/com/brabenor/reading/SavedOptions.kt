/*
 * Draws a circular overflow button that opens a dropdown menu. The menu lists every layout entry,
 * a divider, then every sort entry, and marks the one equal to the current value in each group.
 * Whether the menu is open is held only in a remembered flag here. The button sets the flag, and
 * dismissing the menu or picking an option clears it. The caller owns the chosen layout and order,
 * so a pick only takes effect once new values are passed back in.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Overflow button that opens a menu for choosing the saved list's layout and sort order.
@Composable
internal fun SavedOptions(
    language: String,
    recent: Boolean,
    prefix: String,
    layout: SavedPresentationLayout,
    order: SavedPresentationOrder,
    colors: SavedPalette,
    onLayout: (SavedPresentationLayout) -> Unit,
    onOrder: (SavedPresentationOrder) -> Unit,
) {
    // Plain remember keeps the flag across recompositions, but it is lost when this composable
    // leaves composition.
    var open by remember { mutableStateOf(false) }
    // DropdownMenu places itself relative to its parent, so sharing this Box keeps the menu
    // anchored to the button.
    Box {
        IconButton(
            onClick = { open = true },
            modifier = Modifier.testTag("$prefix-options"),
        ) {
            // Draws a 36dp filled and outlined circle inside the button's touch area.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(colors.icon, CircleShape)
                    .border(1.dp, colors.line, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Rotating MoreVert by 90 degrees turns its dots horizontal. The spoken
                // description depends on recent.
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = (if (recent) SavedCopy.RecentOptions else SavedCopy.SavedOptions).inLanguage(language),
                    modifier = Modifier.size(16.dp).rotate(90f),
                    tint = colors.ink,
                )
            }
        }
        // Caps the menu at 290dp wide and 488dp tall.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
            modifier = Modifier.widthIn(max = 290.dp).heightIn(max = 488.dp),
        ) {
            SavedOptionsHeading(SavedCopy.Display.inLanguage(language), colors)
            // Entries appear in enum declaration order. Since layout is one of them, exactly one
            // row is marked selected.
            SavedPresentationLayout.entries.forEach { entry ->
                SavedOption(
                    entry.text(language),
                    entry == layout,
                    entry.tag(prefix),
                    colors,
                    entry.icon,
                    {
                        // Closes the menu before notifying, so it also closes when the caller
                        // passes back the same entry.
                        open = false
                        onLayout(entry)
                    },
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = colors.line,
            )
            SavedOptionsHeading(SavedCopy.Sort.inLanguage(language), colors)
            // Sort labels also depend on recent, so the same entry can read differently in the two
            // lists.
            SavedPresentationOrder.entries.forEach { entry ->
                SavedOption(
                    title = entry.text(language, recent),
                    entry == order,
                    entry.tag(prefix),
                    colors,
                    onClick = {
                        open = false
                        onOrder(entry)
                    },
                )
            }
        }
    }
}
