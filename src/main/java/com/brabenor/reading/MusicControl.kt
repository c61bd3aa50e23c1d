/*
 * Draws a circular, tappable icon button whose fill, icon tint, outline and icon size depend on
 * its prominent, active and enabled flags, with colors taken from a palette. Two small helpers
 * read a bitmap from state and write a nullable progress draft.
 */
package com.brabenor.reading

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun MusicControl(
    glyph: MusicGlyph,
    label: String,
    testTag: String,
    palette: MusicPalette,
    size: Dp = 44.dp,
    enabled: Boolean = true,
    active: Boolean = false,
    prominent: Boolean = false,
    onClick: () -> Unit
) {
    // Prominent takes precedence over active, and enabled plays no part here, so a disabled button
    // keeps its fill.
    val containerColor = when {
        prominent -> palette.ink
        active -> palette.music.copy(alpha = 0.10f)
        else -> palette.panel
    }
    // The checks run in order: prominent, then active, then enabled. For example, enabled false
    // with active true still yields palette.music rather than the faded soft tint.
    val contentColor = when {
        prominent -> palette.selectionText
        active -> palette.music
        enabled -> palette.ink
        else -> palette.soft.copy(alpha = 0.55f)
    }
    // The selected semantics mirror active, and prominent buttons drop the 1 dp outline.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .size(size)
            .testTag(testTag)
            .semantics { selected = active },
        enabled = enabled,
        shape = CircleShape,
        color = containerColor,
        border = if (prominent) null else BorderStroke(1.dp, palette.line)
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The label doubles as the icon's content description. A prominent icon is 25 dp
            // against 19 dp otherwise, inside the same outer size.
            Icon(
                imageVector = glyph.icon,
                contentDescription = label,
                modifier = Modifier.size(if (prominent) 25.dp else 19.dp),
                tint = contentColor
            )
        }
    }
}

private fun musicTrackArtworkBitmap(bitmap: State<Bitmap>): Bitmap {
    return bitmap.value
}

/**
 * Passing null clears the draft value.
 */
private fun setMusicProgressValue(draftProgress: MutableState<Float?>, fraction: Float?) {
    draftProgress.value = fraction
}
