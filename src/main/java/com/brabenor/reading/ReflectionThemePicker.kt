/*
 * Shows a tappable row with the current theme title and opens a dropdown of the language entry
 * plus every theme. The only state is the local expanded flag: tapping the row sets it, and any
 * menu item or dismiss clears it. Choices leave only through select, with null for the language
 * entry and a key for a theme. The picker does not store the choice, so the shown title changes
 * only when the caller passes a new theme.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Dropdown that shows the current reading theme and lets the reader choose another one.
@Composable
internal fun ReflectionThemePicker(
    themes: List<ReflectionTheme>,
    theme: ReflectionTheme?,
    language: String,
    colors: ReflectionColors,
    select: (String?) -> Unit
) {
    // Because remember keeps this flag across recompositions, an open menu stays open until it is
    // dismissed or an item is picked.
    var expanded by remember { mutableStateOf(false) }
    // The Box anchors the dropdown to the picker's top-start corner.
    Box(Modifier.padding(top = 22.dp), contentAlignment = Alignment.TopStart) {
        // The whole column, including the divider, is the touch target, and tapping it only opens
        // the menu.
        Column(
            Modifier
                .fillMaxWidth()
                .testTag("reflection-theme-picker")
                .clickable(role = Role.Button) { expanded = true },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        // The 44dp minimum height keeps the row tappable for a one-line title, and only the text
        // takes weight, so a long title wraps between the icon and the arrow.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Canvas(Modifier.size(16.dp)) {
                // The lines sit at 32%, 50% and 68% of the height, with insets of 14%, 27% and 40%
                // on each side, so they span 72%, 46% and 20% of the width.
                repeat(3) { line ->
                    val y = size.height * (0.32f + line * 0.18f)
                    val inset = size.width * (0.14f + line * 0.13f)
                    // Round caps extend each line by half its 1.4dp stroke past both end points.
                    drawLine(colors.action, Offset(inset, y), Offset(size.width - inset, y), 1.4.dp.toPx(), StrokeCap.Round)
                }
            }
            // Without a chosen theme the label falls back to the browse text.
            Text(theme?.title ?: ReflectionCopy.Browse.text(language), Modifier.weight(1f), color = colors.action, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
            Icon(Icons.Filled.KeyboardArrowDown, null, Modifier.size(16.dp), colors.action)
        }
        HorizontalDivider(color = colors.line)
        }
        // A null key means the language default. The menu is closed before select runs, so the
        // choice is reported only once.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(
                text = { Text(languageName(language)) },
                onClick = { expanded = false; select(null) }
            )
            // Themes appear in list order after the language entry, so an empty list leaves only
            // the language entry.
            themes.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item.title) },
                    onClick = { expanded = false; select(item.key) }
                )
            }
        }
    }
}

