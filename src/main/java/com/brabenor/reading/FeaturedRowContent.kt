/*
 * Draws one row of a featured list: a zero-padded position number, the entry's copy in the
 * remaining width, then a chevron, all centred vertically.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

@Composable
internal fun FeaturedRowContent(
    index: Int,
    entry: Entry,
    language: String,
    actions: Modifier,
) {
    // The caller's actions modifier is chained after fillMaxWidth and before the height and
    // padding, so whatever it adds covers the whole padded row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(actions)
            .heightIn(min = 59.dp)
            .padding(horizontal = 2.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = (index + 1).toString().padStart(2, '0'),
            modifier = Modifier.widthIn(min = 20.dp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontFamily = FontFamily.Monospace,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DiscoverLatestCopy(entry, language, showKicker = false)
        }
        Chevron()
    }
}
