/*
 * Renders a two-part heading row in the reading theme's colours, with a full-width divider beneath
 * it.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The index heading: a title with a monospaced subtitle set on one line above a divider.
@Composable
internal fun ReflectionIndexHeading(title: String, subtitle: String, colors: ReflectionColors, modifier: Modifier = Modifier) {
    // The caller's modifier is applied to this outer column only, so outside padding or sizing
    // wraps both the row and the divider.
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The 11dp bottom padding is the gap between the text and the divider, and 14dp separates
        // title from subtitle.
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 11.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            // Weight 1f gives the title all width the subtitle leaves free, so a long title wraps
            // instead of pushing the subtitle off the row.
            Text(
                text = title,
                color = colors.ink,
                fontSize = 20.sp,
                lineHeight = 25.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f).alignByBaseline().semantics { heading() },
            )
            // Both texts use alignByBaseline, so the 12sp subtitle sits on the 20sp title's first
            // baseline rather than the row's Top alignment.
            Text(subtitle, color = colors.prompt, fontFamily = FontFamily.Monospace, fontSize = 12.sp, modifier = Modifier.alignByBaseline())
        }
        HorizontalDivider(color = colors.line)
    }
}
