/*
 * Draws one library entry as a rounded, full-width row with an optional cover, a text column, an
 * optional bookmark icon and a trailing marker. The selected flag changes the background and the
 * marker. Compact mode drops the cover and summary, tightens padding and shrinks the title. Click
 * handling comes from the caller through clickModifier.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun LibraryEntryContent(
    entry: Entry,
    selected: Boolean,
    bookmarked: Boolean,
    compact: Boolean,
    language: String,
    bookmarkColor: Color,
    clickModifier: Modifier
) {
    // Clip comes before background so the fill gets the 8dp rounded corners, and clickModifier
    // sits before padding so the touch area covers the whole row, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface)
            .then(clickModifier)
            .padding(horizontal = 9.dp, vertical = if (compact) 9.dp else 12.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The cover needs full mode and a non-blank coverUrl, so a null or whitespace URL leaves
        // no empty 68x52 slot.
        if (!compact && !entry.coverUrl.isNullOrBlank()) {
            EntryCover(
                entry = entry,
                modifier = Modifier
                    .size(width = 68.dp, height = 52.dp)
                    .clip(RoundedCornerShape(7.dp))
            )
        }
        // Weight 1f gives this column whatever width the cover, icon and marker leave, so long
        // text wraps instead of pushing them aside.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            EntryMeta(entry, language)
            // Compact titles get up to 3 lines at 14sp on a 20sp line height; full titles get up
            // to 4 lines at 16sp on 23sp, then an ellipsis.
            Text(
                text = entry.title,
                maxLines = if (compact) 3 else 4,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
                fontSize = if (compact) 14.sp else 16.sp,
                lineHeight = if (compact) 20.sp else 23.sp,
                fontWeight = FontWeight.SemiBold
            )
            if (!compact && entry.summary.isNotBlank()) {
                Text(
                    text = entry.summary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        if (bookmarked) {
            Icon(
                imageVector = ReaderGlyph.Bookmark.icon,
                contentDescription = UiText.SAVED.inLanguage(language),
                modifier = Modifier.size(17.dp),
                tint = bookmarkColor
            )
        }
        // Exactly one trailing marker is drawn: a blue check for a selected entry, otherwise a
        // chevron.
        if (selected) {
            Text("✓", color = Color(0xFF3B86F7), fontWeight = FontWeight.Bold)
        } else {
            Chevron()
        }
    }
}
