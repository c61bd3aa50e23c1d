/*
 * Defines player icons as path strings on a 24 by 24 grid. Each constant's path is parsed once
 * into a black ImageVector when the enum is initialized, with round caps and joins.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * path is only a constructor argument used to build icon and is not kept. filled adds a solid fill
 * on top of the stroke.
 */
internal enum class MusicGlyph(path: String, filled: Boolean = false) {
    Back("M15,5 L8,12 L15,19"),
    Close("M6,6 L18,18 M18,6 L6,18"),
    /**
     * The Z closes the triangle for the fill, and the open V line adds no fill area, so only its
     * stroke shows.
     */
    Next("M6,5 L16,12 L6,19 Z M18,5 V19", true),
    Previous("M18,5 L8,12 L18,19 Z M6,5 V19", true),
    Play("M8,5 L19,12 L8,19 Z", true),
    Pause("M9,5 V19 M15,5 V19"),
    Playlist("M4,6 H14 M4,11 H12 M4,16 H10 M16,17 V6 L21,5 V16 M16,17 C16,19 13,21 12,19 C11,17 14,16 16,17 M21,16 C21,18 18,20 17,18 C16,16 19,15 21,16"),
    Shuffle("M3,6 H7 C11,6 13,18 17,18 H21 M18,15 L21,18 L18,21 M3,18 H7 C11,18 13,6 17,6 H21 M18,3 L21,6 L18,9"),
    Repeat("M17,2 L21,6 L17,10 M21,6 H8 C5,6 3,8 3,11 M7,22 L3,18 L7,14 M3,18 H16 C19,18 21,16 21,13"),
    /**
     * Same as Repeat, with a small one-shaped stroke appended in the middle.
     */
    RepeatOne("M17,2 L21,6 L17,10 M21,6 H8 C5,6 3,8 3,11 M7,22 L3,18 L7,14 M3,18 H16 C19,18 21,16 21,13 M10,11 L12,9 V15"),
    Wave("M4,10 V14 M8,7 V17 M12,4 V20 M16,8 V16 M20,10 V14"),
    Check("M5,12 L10,17 L19,8");

    val icon: ImageVector = ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).addPath(
        pathData = PathParser().parsePathString(path).toNodes(),
        fill = if (filled) SolidColor(Color.Black) else null,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 1.65f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round
    ).build()
}
