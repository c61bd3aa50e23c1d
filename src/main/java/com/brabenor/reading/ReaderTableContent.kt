/*
 * Renders a table block as a selectable, horizontally scrollable grid of text cells. The class is
 * itself a composable lambda, and invoke builds a Column fixed at tableWidth with one Row per
 * entry of rows, dividers between rows and vertical separators drawn behind each row. Each cell's
 * text comes from annotatedReaderText using the block's per-cell spans and the onLink handler.
 * Header marks in block.cellHeaders decide a row's background and each cell's weight and heading
 * semantics. Font size and line height grow with scale.
 */
package com.brabenor.reading

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ReaderTableContent(
    private val horizontal: ScrollState,
    private val tableWidth: Dp,
    private val rows: List<List<String>>,
    private val colors: ColorScheme,
    private val block: Block,
    private val divisions: List<Dp>,
    private val widths: List<Dp>,
    private val onLink: (String) -> Unit,
    private val scale: Float,
    private val readingStyle: TextStyle,
) : @Composable () -> Unit {
    @Composable override operator fun invoke() {
        SelectionContainer {
            // Every row sits inside this one scrolled Column, so all rows scroll together and
            // their columns stay aligned when the table is wider than the screen.
            Column(Modifier.horizontalScroll(horizontal).width(tableWidth)) {
                rows.forEachIndexed { rowIndex, row ->
                    if (rowIndex > 0) HorizontalDivider(color = colors.outlineVariant)
                    // A row is a header row when every cell is marked as header; without marks only the first row is.
                    val headerRow = block.cellHeaders.getOrNull(rowIndex)
                        ?.takeIf { it.isNotEmpty() }?.all { h -> h }
                        ?: (rowIndex == 0)
                    // Vertical column separators at the cumulative division offsets.
                    val drawDividers: DrawScope.() -> Unit = remember(divisions, colors) {
                        {
                            // Each separator is drawn at the running sum of divisions. For
                            // divisions of 120.dp and 80.dp, lines fall at 120dp and 200dp,
                            // converted to pixels.
                            var x = 0f
                            divisions.forEach { dw ->
                                x += dw.toPx()
                                // The line uses size.height, the height of the row being drawn, so
                                // each separator spans its row exactly.
                                drawLine(
                                    color = colors.outlineVariant,
                                    start = Offset(x = x, y = 0f),
                                    end = Offset(x = x, y = size.height),
                                )
                            }
                        }
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (headerRow) colors.surfaceContainerHigh else colors.surface)
                            .drawBehind(drawDividers),
                    ) {
                        // Columns follow widths. A row shorter than widths gets empty cells, and
                        // cells beyond widths.size are not shown.
                        widths.forEachIndexed { col, w ->
                            val cell = row.getOrElse(col) { "" }
                            // When a cell has no span entry it gets an empty list, so its text
                            // renders without styling or links.
                            val cellSpans = block.cellSpans.getOrNull(rowIndex)?.getOrNull(col) ?: emptyList()
                            // onLink is one of the keys, so a different handler instance rebuilds
                            // the annotated text.
                            val annotated = remember(cell, cellSpans, colors.primary, onLink) { annotatedReaderText(cell, cellSpans, colors.primary, onLink) }
                            // The cell flag is read on its own. With marks [true, false], the row
                            // keeps the plain surface, but the first cell is still SemiBold and
                            // marked as a heading.
                            val cellIsHeader = block.cellHeaders.getOrNull(rowIndex)?.getOrNull(col) ?: (rowIndex == 0)
                            // With scale 1.5, cells get 21sp text on a 31.5sp line height. Only
                            // non-empty header cells get heading semantics.
                            Text(
                                annotated,
                                modifier = Modifier
                                    .width(w)
                                    .padding(horizontal = 10.dp, vertical = 9.dp)
                                    .then(if (cellIsHeader && cell.isNotEmpty()) Modifier.semantics { heading() } else Modifier),
                                style = readingStyle,
                                fontSize = (14f * scale).sp,
                                fontWeight = if (cellIsHeader) FontWeight.SemiBold else FontWeight.Normal,
                                lineHeight = (21f * scale).sp,
                            )
                        }
                    }
                }
            }
        }
    }
}
