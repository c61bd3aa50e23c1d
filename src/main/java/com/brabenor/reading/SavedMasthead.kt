/*
 * Renders the saved screen's header as a stateless composable. The isRecent flag picks, for every
 * text, between a recent-history set and a saved-library set of SavedCopy entries, and
 * inLanguage(language) turns each entry into display text. Colors come from the palette, and
 * immersiveBackdrop only decides whether an emblem joins the heading row.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

// Masthead of the saved list: the tagged column with its label line, the heading and focus
// text, the optional emblem and the intro text.
@Composable
internal fun SavedMasthead(
    language: String,
    isRecent: Boolean,
    modePrefix: String,
    immersiveBackdrop: Boolean,
    palette: SavedPalette,
) {
    // The test tag is built from modePrefix, so a prefix of "saved" gives "saved-masthead", and
    // tests can find each mode's masthead separately.
    Column(
        modifier = Modifier
            .padding(top = 15.dp)
            .testTag("$modePrefix-masthead"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The label joins a fixed prefix with the localized History or SavedLibrary text, and its
        // accent color follows the same flag: recent when isRecent is true, favorite otherwise.
        Text(
            text = "W.Y.  /  ${(if (isRecent) SavedCopy.History else SavedCopy.SavedLibrary).inLanguage(language)}",
            color = if (isRecent) palette.recent else palette.favorite,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.3.sp,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // weight(1f) gives this column all the row width left after the emblem, so without the
            // emblem it spans the full row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // heading() marks this text as a heading for accessibility services, and the
                // negative letter spacing tightens the large 49sp type.
                Text(
                    text = (if (isRecent) SavedCopy.Recent else SavedCopy.Saved).inLanguage(language),
                    modifier = Modifier.semantics { heading() },
                    color = palette.ink,
                    fontSize = 49.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-1.7).sp,
                    lineHeight = 54.sp,
                )
                Text(
                    text = (if (isRecent) SavedCopy.RecentFocus else SavedCopy.SavedFocus).inLanguage(language),
                    color = palette.cardInk,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 20.sp,
                )
            }
            // The emblem is drawn only over the immersive backdrop.
            if (immersiveBackdrop) SavedEmblem(isRecent, palette)
        }
        // This text sits outside the row, so it spans the full width under both the heading and
        // the emblem.
        Text(
            text = (if (isRecent) SavedCopy.RecentIntro else SavedCopy.SavedIntro).inLanguage(language),
            color = palette.prompt,
            fontSize = 13.sp,
            lineHeight = 19.sp,
        )
    }
}
