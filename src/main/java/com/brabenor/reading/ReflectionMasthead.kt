/*
 * Builds the reflections masthead as a vertical stack: a monospace label line, a row pairing the
 * title and focus line with a contour drawing, and an introductory paragraph. All text comes from
 * lookups keyed by the language argument, and all colors come from the passed ReflectionColors, so
 * the composable keeps no state. Its one branch depends on the system font scale.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Heading block of the reflections screen; the contour decoration is hidden at large font scales.
@Composable
internal fun ReflectionMasthead(language: String, colors: ReflectionColors) {
    // fontScale is the user's font-size multiplier, read from the current Density.
    val accessibilityScale = LocalDensity.current.fontScale
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 15.dp)
            .testTag("reflections-masthead"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The label joins a fixed prefix with the localized Library copy, separated by a padded
        // slash.
        Text(
            text = "W.Y.  /  ${
                ReflectionCopy.Library.text(language)
            }",
            color = colors.action,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.3.sp
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // weight(1f) gives this column the row width left over after the fixed 108dp contour
            // and the 9dp gap, so a long title wraps instead of pushing the drawing out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(7.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The heading() semantics let screen readers jump to the title as a heading.
                Text(
                    text = reflectionTitle(language),
                    modifier = Modifier.semantics { heading() },
                    color = colors.ink,
                    fontSize = 49.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-1.7).sp,
                    lineHeight = 54.sp
                )
                Text(
                    text = ReflectionCopy.Focus.text(language),
                    color = colors.cardInk,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp
                )
            }
            // At the default scale of 1.0 or at 1.15 the contour is drawn; at 1.3 it is dropped,
            // and the weighted column fills the whole row.
            if (accessibilityScale <= 1.15f) {
                ReflectionContours(
                    colors.sage, Modifier.size(width = 108.dp, height = 76.dp), false, false
                )
            }
        }
        // The introduction sits outside the row, so it always spans the full width.
        Text(
            text = ReflectionCopy.Introduction.text(language),
            color = colors.prompt,
            fontSize = 13.sp,
            lineHeight = 19.sp
        )
    }
}
