/*
 * Draws one full-width entry that opens the music queue: a tinted playlist badge, a
 * language-dependent title and subtitle, a monospace index and a chevron, set between two
 * dividers. The caller supplies the index and the click action, and the composable keeps no state
 * of its own.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Clickable row that links to the music queue, with its divider, index, title and chevron.
@Composable
internal fun MusicQueueLink(
    index: Int,
    language: String,
    palette: MusicPalette,
    onClick: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
    ) {
        HorizontalDivider(color = palette.line)
        // Because clickable comes before padding, the 13dp vertical padding lies inside the touch
        // target and ripple. The test tag lets UI tests find this row, and Role.Button tells
        // accessibility services that it acts as a button.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(13.dp),
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onClick)
                .testTag("music-open-queue")
                .padding(vertical = 13.dp),
        ) {
            // The badge uses the music color at 7.5% opacity as a faint tint behind the icon,
            // which is drawn in the same color at full strength.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(37.dp)
                    .background(palette.music.copy(alpha = 0.075f), RoundedCornerShape(7.dp)),
            ) {
                // A null content description keeps this icon out of accessibility output, and the
                // texts beside it carry the meaning.
                Icon(
                    MusicGlyph.Playlist.icon,
                    contentDescription = null,
                    tint = palette.music,
                    modifier = Modifier.size(18.dp),
                )
            }
            // Weight 1f gives this column all the width left after the badge, index and chevron,
            // which pushes those last two to the row's end.
            Column(
                verticalArrangement = Arrangement.spacedBy(3.dp),
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = musicTitle(language),
                    color = palette.ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = MusicWords.SeeTracks.text(language),
                    color = palette.soft,
                    fontSize = 12.sp,
                )
            }
            // Monospace gives every character of the index the same width.
            Text(
                text = ordinal(index),
                color = palette.music,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
            )
            Icon(
                ReaderGlyph.Chevron.icon,
                contentDescription = null,
                tint = palette.soft,
                modifier = Modifier.size(13.dp),
            )
        }
        // The closing divider matches the top one, so the row sits between two lines of the
        // palette's line color.
        HorizontalDivider(color = palette.line)
    }
}
