/*
 * Shows a preformatted text block as monospace text in the surface-variant content colour. Font
 * size and line height are both multiplied by scale. Long lines do not wrap; the block scrolls
 * sideways instead.
 */
package com.brabenor.reading

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ReaderTextBlockContent(
    private val colors: ColorScheme,
    private val scale: Float,
    private val text: AnnotatedString,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding comes after horizontalScroll, so the 14dp inset sits inside the scrolled content
        // and moves with it. With scale 1.5, the font is 21sp and the line height 33sp.
        Text(
            text,
            Modifier.horizontalScroll(rememberScrollState()).padding(14.dp),
            colors.onSurfaceVariant,
            fontSize = (14f * scale).sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = (22 * scale).sp
        )
    }
}
