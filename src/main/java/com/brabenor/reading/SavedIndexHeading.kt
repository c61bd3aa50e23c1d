/*
 * Renders a saved-index heading: a title that fills the leftover width beside a compact count
 * label, with the two aligned on their text baselines, then a full-width divider. The count gets
 * locale-specific digit grouping and is memoized, so it is reformatted only when count or language
 * changes.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.util.Locale

// Saved-index heading: a title and a localized item count, with a divider below.
@Composable
fun SavedIndexHeading(title: String, count: Int, language: String) {
    val palette = savedPalette()
    // Keyed on both inputs, so the text follows language changes too; for example, 12345 becomes
    // "12,345" for "en" and "12.345" for "de".
    val formattedCount = remember(count, language) {
        NumberFormat.getIntegerInstance(Locale.forLanguageTag(language)).format(count)
    }
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 11.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // weight(1f) lets a long title wrap inside the remaining space while the count keeps
            // its natural width, and heading() exposes it to accessibility heading navigation.
            Text(
                title,
                color = palette.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 25.sp,
                modifier = Modifier
                    .weight(1f)
                    .alignByBaseline()
                    .semantics { heading() }
            )
            // alignByBaseline lines this smaller label up with the title's first baseline, which
            // overrides the row's Top alignment.
            Text(
                "$formattedCount ${SavedCopy.Items.inLanguage(language)}",
                color = palette.prompt,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.alignByBaseline()
            )
        }
        HorizontalDivider(color = palette.line)
    }
}
