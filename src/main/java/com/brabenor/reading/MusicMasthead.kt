/*
 * Draws a stacked header: a small monospace label, a large title with a line beneath it, an
 * optional MusicGroove to their right, and a muted closing line. Every string comes from a
 * MusicWords entry looked up by language, and every color comes from palette.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

@Composable
internal fun MusicMasthead(language: String, palette: MusicPalette) {
    // BoxWithConstraints supplies the maxWidth that the groove check reads, and the test tag lets
    // UI tests find the header.
    BoxWithConstraints(Modifier.fillMaxWidth().padding(top = 15.dp).testTag("music-masthead")) {
        // The groove accent is shown only on wide layouts at a modest font scale.
        val showGroove = maxWidth >= 260.dp && LocalDensity.current.fontScale <= 1.15f
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                "W.Y.  /  ${MusicWords.Collection.text(language)}",
                color = palette.music,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Medium,
                letterSpacing = 1.3.sp
            )
            Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text column all the width the groove leaves, so the title
                // wraps rather than pushing the groove out of the row.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    // The heading semantics let accessibility services jump to the title.
                    Text(MusicWords.Title.text(language), modifier = Modifier.semantics { heading() }, color = palette.ink, fontSize = 49.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-1.7).sp, lineHeight = 54.sp)
                    Text(MusicWords.Focus.text(language), color = palette.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium, lineHeight = 20.sp)
                }
                // At 300.dp wide and font scale 1.0 the groove is shown; at 240.dp, or at font
                // scale 1.3, it is dropped and the text column fills the row.
                if (showGroove) MusicGroove(palette.music)
            }
            Text(
                MusicWords.Online.text(language),
                color = palette.soft,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    }
}
