/*
 * Renders a research entry as a block of text: a colored metadata line, a title, an optional book
 * version and a clipped summary. ResearchCopy lays these pieces out in a column and hands the
 * metadata line to ResearchMetadata. ResearchMetadata builds one annotated string from up to four
 * labeled parts. The featured, expanded and dense flags change only sizes, spacing and line
 * limits. The section values "books" and "journal" pick the spacing, where the version appears and
 * how long the summary may run.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ResearchCopy(entry: Entry, language: String, colors: ResearchColors, modifier: Modifier, featured: Boolean, expanded: Boolean) {
    val isBook = entry.section == "books"
    // Only these three language codes get the serif title font; every other code uses the default
    // family.
    val latinLanguage = language in setOf("en", "vi", "id")
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (featured) 9.dp else if (!isBook) 6.dp else 7.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Called with dense = false, so the full metadata variant is used, which leaves a book's
        // version to the line below.
        ResearchMetadata(entry, language, colors, dense = false, expanded = expanded)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                entry.title,
                modifier = Modifier.weight(1f).alignByBaseline(),
                color = colors.ink,
                fontSize = if (featured) 28.sp else 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = if (latinLanguage) FontFamily.Serif else FontFamily.Default,
                lineHeight = if (featured) 34.sp else 26.sp
            )
            if (featured) ResearchArrow(colors.action, Modifier.size(15.dp).padding(top = 2.dp))
        }
        // Books show their version here instead of in the metadata, and it is skipped when it only
        // repeats the category.
        if (isBook && entry.version.isNotBlank() && entry.version != entry.category) {
            Text(
                entry.version,
                color = colors.action,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum")
            )
        }
        if (entry.summary.isNotBlank()) {
            Text(
                entry.summary,
                color = colors.secondary,
                fontSize = 15.sp,
                lineHeight = 22.sp,
                maxLines = when {
                    // When expanded, the whole summary is shown. Otherwise a non-featured journal
                    // entry gets 2 lines, other non-featured entries get 3 and featured ones get
                    // 4.
                    expanded -> Int.MAX_VALUE
                    !featured -> if (entry.section == "journal") 2 else 3
                    else -> 4
                },
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
@Composable
internal fun ResearchMetadata(entry: Entry, language: String, colors: ResearchColors, dense: Boolean, expanded: Boolean) {
    val category = researchCategory(entry.section, language)
    // Dense mode keeps three parts and falls back to entry.category when version is blank. Full
    // mode blanks any part that repeats an earlier label; for example, an entry.category equal to
    // the computed category becomes empty. Both keep at most the first ten characters of the date.
    val parts = if (dense)
        listOf(category to colors.category, entry.version.ifBlank { entry.category } to colors.secondary, entry.date.take(10) to colors.action)
    else
        listOf(category to colors.category, entry.category.takeIf { it != category }.orEmpty() to colors.secondary, entry.version.takeIf { entry.section != "books" && it != category && it != entry.category }.orEmpty() to colors.secondary, entry.date.take(10) to colors.action)
    val meta = buildAnnotatedString {
        // Blank parts are removed before indexing, so the " · " separator appears only between
        // visible values and never leads the line.
        parts.filter { it.first.isNotBlank() }.forEachIndexed { index, (value, color) ->
            if (index > 0) withStyle(SpanStyle(color = colors.secondary)) { append(" · ") }
            withStyle(SpanStyle(color = color)) { append(value) }
        }
    }
    // Tabular numerals keep date digits aligned, and only dense, collapsed text is capped at two
    // lines.
    Text(
        meta,
        fontSize = if (dense) 11.sp else 12.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = if (dense) 15.sp else 17.sp,
        maxLines = if (dense && !expanded) 2 else Int.MAX_VALUE,
        overflow = TextOverflow.Ellipsis,
        style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum")
    )
}
