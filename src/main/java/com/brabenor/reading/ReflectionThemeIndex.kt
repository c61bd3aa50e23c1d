/*
 * Renders a tappable index of reflection themes: a heading with the total count, then rows of
 * entries, each showing a one-based position, the title and a formatted count above a divider. The
 * incoming width constraint, font scale and title lengths decide between one and two columns. The
 * indexed theme list is then chunked into rows of that size. Tapping an entry passes that theme's
 * key to the select callback; all number and label formatting comes from the caller.
 */
package com.brabenor.reading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat

/**
 * The position shown for each theme comes from its place in the list, not from any field of the
 * theme, so reordering the list renumbers the entries.
 */
@Composable
internal fun ReflectionThemeIndex(
    themes: List<ReflectionTheme>,
    language: String,
    colors: ReflectionColors,
    resultCount: (Int) -> String,
    countFormat: NumberFormat,
    indexFormat: NumberFormat,
    select: (String) -> Unit,
) {
    // BoxWithConstraints supplies maxWidth, so the column choice follows the width this index is
    // given rather than the screen width.
    BoxWithConstraints(
        Modifier
            .fillMaxWidth()
            .padding(top = 22.dp)
            .testTag("reflections-themes"),
    ) {
        // Two columns only on wide screens, normal font scale and short titles.
        val twoColumns = maxWidth >= 275.dp && LocalDensity.current.fontScale <= 1.25f &&
            themes.none { it.title.length > 29 }
        // For example, at 300dp width, font scale 1.0 and no title over 29 characters, this gives
        // 2. A single 30-character title drops the whole index to 1 column.
        val columns = if (twoColumns) 2 else 1
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            // The heading's count label is built from themes.size, the number of entries listed.
            ReflectionIndexHeading(
                ReflectionCopy.ThemeIndex.text(language),
                resultCount(themes.size),
                colors,
            )
            Column(verticalArrangement = Arrangement.Top) {
                // Indexing before chunking keeps each theme's overall position across rows. For
                // example, five themes in two columns give rows [0,1], [2,3] and [4]. An empty
                // list yields no rows, only the heading.
                themes.withIndex().chunked(columns).forEach { row ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Equal weights split a row's width evenly among its entries.
                        row.forEach { (index, theme) ->
                            Column(
                                Modifier
                                    .weight(1f)
                                    .testTag("reflection-theme-${theme.title}")
                                    .clickable(
                                        role = Role.Button,
                                        onClick = { select(theme.key) },
                                    ),
                            ) {
                                // The 44dp minimum height keeps the tap target tall enough even
                                // when a title fits on one short line.
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .heightIn(min = 44.dp)
                                        .padding(vertical = 9.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // The zero-based index becomes a one-based label, so the third
                                    // theme shows indexFormat.format(3). Baseline alignment lines
                                    // up the small monospace number and count with the title's
                                    // first line.
                                    Text(
                                        indexFormat.format(index + 1),
                                        Modifier.alignByBaseline(),
                                        color = colors.action,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Medium,
                                        fontFamily = FontFamily.Monospace,
                                    )
                                    // The title takes the remaining width and wraps, while the
                                    // number and count keep their natural widths.
                                    Text(
                                        theme.title,
                                        Modifier.weight(1f).alignByBaseline(),
                                        color = colors.ink,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Medium,
                                        lineHeight = 20.sp,
                                    )
                                    Text(
                                        countFormat.format(theme.count),
                                        Modifier.alignByBaseline(),
                                        color = colors.prompt,
                                        fontSize = 10.sp,
                                        fontFamily = FontFamily.Monospace,
                                    )
                                }
                                HorizontalDivider(color = colors.line)
                            }
                        }
                        // In a short final row the spacer fills the empty cell, so the lone entry
                        // keeps its share of the width instead of stretching across the row.
                        if (row.size < columns) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
