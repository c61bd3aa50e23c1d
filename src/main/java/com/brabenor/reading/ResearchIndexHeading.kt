/*
 * Draws a section header: a title that takes the remaining width, a count with a label in the
 * chosen language on the right, and a divider line under both. The count is formatted for the
 * locale from languageTag and cached until either input changes.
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.util.Locale

@Composable
internal fun ResearchIndexHeading(
    title: String,
    count: Int,
    languageTag: String,
    colors: ResearchColors,
    modifier: Modifier,
) {
    // Grouping follows the locale, so 12345 shows as 12,345 for en-US and 12.345 for de-DE. An
    // unknown tag gives an undefined locale rather than an error.
    val formattedCount = remember(count, languageTag) {
        NumberFormat.getIntegerInstance(Locale.forLanguageTag(languageTag)).format(count)
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("research-index"),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both texts align by baseline, which overrides the Row's top alignment, so the 20sp
            // title and 12sp count share a text line.
            Text(
                title,
                color = colors.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .weight(1f)
                    .alignByBaseline()
                    .semantics { heading() },
            )
            // The monospace font gives each digit the same width.
            Text(
                text = "$formattedCount ${ResearchText.Count.inLanguage(languageTag)}",
                color = colors.secondary,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.alignByBaseline(),
            )
        }
        HorizontalDivider(color = colors.line)
    }
}
