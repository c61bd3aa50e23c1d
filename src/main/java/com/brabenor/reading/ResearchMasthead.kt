/*
 * Builds the research screen's masthead as a vertical stack: a monospaced library label, then a
 * row pairing the localized heading and focus line with an optional emblem, then an introduction
 * paragraph. The compact flag tightens padding and spacing, shrinks the heading from 49 to 33 sp
 * and drops the introduction; every string is resolved with the given language.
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Masthead of the research screen: library label, heading, focus line, optional emblem and introduction.
@Composable
internal fun ResearchMasthead(
    language: String,
    compact: Boolean,
    showEmblem: Boolean,
    animateEmblem: Boolean,
    colors: ResearchColors
) {
    // The test tag lets UI tests find the whole masthead, and compact cuts top padding from 15 to
    // 4 dp.
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = if (compact) 4.dp else 15.dp).testTag("research-masthead"),
        verticalArrangement = Arrangement.spacedBy(if (compact) 5.dp else 12.dp)
    ) {
        // Only the library name after the slash is localized; the prefix stays fixed in every
        // language.
        Text(
            "W.Y.  /  " + ResearchText.LibraryName.inLanguage(language),
            color = colors.action,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Medium,
            letterSpacing = 1.3.sp
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
            // Weight 1f gives the text column all width the emblem leaves, so long headings wrap
            // instead of pushing the emblem off screen.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 7.dp)) {
                Text(
                    UiText.RESEARCH.inLanguage(language),
                    color = colors.ink,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = if (compact) 33.sp else 49.sp,
                    lineHeight = if (compact) 38.sp else 54.sp,
                    letterSpacing = (-1.7).sp,
                    modifier = Modifier.semantics { heading() }
                )
                Text(
                    ResearchText.Focus.inLanguage(language),
                    color = colors.cardInk,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp
                )
            }
            // The emblem keeps a fixed 108 by 76 dp box, and animateEmblem matters only when
            // showEmblem is true.
            if (showEmblem) ResearchEmblem(colors.action, colors.line, animateEmblem, Modifier.size(108.dp, 76.dp))
        }
        if (!compact) {
            Text(
                ResearchText.Introduction.inLanguage(language),
                color = colors.secondary,
                fontSize = 13.sp,
                lineHeight = 19.sp
            )
        }
    }
}
