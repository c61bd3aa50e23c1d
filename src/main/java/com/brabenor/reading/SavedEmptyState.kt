/*
 * Renders one Compose card for an empty list, and the single recent flag picks the icon, accent
 * tint, title, hint and test tag together so they always match. The language string goes only to
 * the copy lookups for the two texts.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Empty-state card shown when the saved or recent list has no entries.
@Composable
fun SavedEmptyState(language: String, recent: Boolean) {
    val palette = savedPalette()
    // The label only builds the test tag, so UI tests find this card as "recent-empty" or
    // "saved-empty".
    val listLabel = if (recent) "recent" else "saved"
    val shape = RoundedCornerShape(14.dp)
    val glyph = if (recent) ReaderGlyph.Recent else ReaderGlyph.Bookmark
    // The accent tints only the icon, and both text colours come from the palette whichever list
    // is shown.
    val accent = if (recent) palette.recent else palette.favorite
    val title = if (recent) SavedCopy.RecentEmpty else SavedCopy.SavedEmpty
    val detail = if (recent) SavedCopy.RecentEmptyHint else SavedCopy.SavedEmptyHint
    // Clip comes before background so the fill keeps the rounded corners, and padding comes last
    // so it insets the content inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(palette.panel)
            .border(1.dp, palette.line, shape)
            .testTag("$listLabel-empty")
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A 40dp tile around an 18dp glyph leaves an 11dp margin on each side, since (40 - 18) / 2
        // = 11.
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(palette.grouped, RoundedCornerShape(11.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription keeps the icon out of accessibility announcements, so
            // screen readers read only the title and hint.
            Icon(
                imageVector = glyph.icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = accent,
            )
        }
        Text(
            text = title.inLanguage(language),
            color = palette.ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
        Text(
            text = detail.inLanguage(language),
            color = palette.prompt,
            fontSize = 15.sp,
            lineHeight = 21.sp,
        )
    }
}
