/*
 * Draws one block of annotated text with fixed padding, in the onSecondaryContainer color of the
 * given scheme.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

internal class ReaderTextBlockText(
    private val colors: ColorScheme,
    private val text: AnnotatedString,
    private val fontSize: TextUnit,
    private val lineHeight: TextUnit,
    private val readingStyle: TextStyle,
) : @Composable () -> Unit {
    @Composable override operator fun invoke() {
        // The explicit fontSize, lineHeight and color arguments take precedence over the matching
        // values in readingStyle, so the caller controls sizing apart from the shared style.
        Text(
            text,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            style = readingStyle,
            color = colors.onSecondaryContainer,
            fontSize = fontSize,
            lineHeight = lineHeight,
        )
    }
}
