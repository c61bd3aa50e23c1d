/*
 * Defines a fixed set of line-drawn icons, each built once from SVG-style path data into a Compose
 * ImageVector when the enum initializes. All paths use a 24 by 24 viewport drawn at 24 dp and
 * share the same black, rounded stroke, so callers read icon instead of parsing paths themselves.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * path is only a constructor parameter: icon consumes it and it is not kept afterward. A malformed
 * string fails when the enum class initializes.
 */
internal enum class ReaderGlyph(path: String) {
    /**
     * Two radius-9 arcs, from (12,3) to (12,21) and back, close a full circle centred on (12,12).
     * Recent and Search draw their circles the same way.
     */
    Compass("M12,3 A9,9 0 1,1 12,21 A9,9 0 1,1 12,3 M15.8,8.2 L14,14 L8.2,15.8 L10,10 Z"),
    Research("M3,20 V5 H7 V20 Z M7,20 V3 H12 V20 Z M13,5 L17,4 L21,19 L17,20 Z M4,8 H6 M8,7 H11"),
    Updates("M3,8 H6 V19 H4 Q3,19 3,17 Z M6,4 H21 V17 Q21,19 19,19 H5 M9,8 H18 M9,11 H18 M9,14 H13"),
    Search("M10.5,4 A6.5,6.5 0 1,1 10.5,17 A6.5,6.5 0 1,1 10.5,4 M15,15 L21,21"),
    Stack("M3,8 L12,3 L21,8 L12,13 Z M3,12 L12,17 L21,12 M3,16 L12,21 L21,16"),
    Paper("M6,3 H14 L19,8 V21 H6 Z M14,3 V8 H19 M9,12 H16 M9,16 H16"),
    Book("M5,6 Q5,3 8,3 H19 V18 H8 Q5,18 5,20 Z M5,20 Q5,22 8,22 H19 M9,3 V17"),
    Leaf("M4,5 C9,10 15,2 20,10 C24,17 15,22 8,17 C5,15 4,10 4,5 Z M8,10 Q15,12 21,20"),
    Terminal("M3,5 H21 V19 H3 Z M6,9 L9,12 L6,15 M12,15 H17"),
    Recent("M12,3 A9,9 0 1,1 12,21 A9,9 0 1,1 12,3 M12,7 V12 L16,14"),
    Bookmark("M6,3 H18 V21 L12,17 L6,21 Z"),
    Chart("M4,3 V20 H21 M8,16 V12 M12,16 V8 M16,16 V10 M20,16 V5"),
    Scan("M3,8 V3 H8 M16,3 H21 V8 M21,16 V21 H16 M8,21 H3 V16 M4,12 H20 M8,8 H10 V10 H8 Z M14,14 H17 V17 H14 Z"),
    Download("M12,3 V15 M7,10 L12,15 L17,10 M5,20 H19"),
    Music("M9,18 V6 L20,4 V16 M9,18 A3,2 0 1,1 6,16 Q9,16 9,18 M20,16 A3,2 0 1,1 17,14 Q20,14 20,16"),
    Speak("M3,9 H7 L12,5 V19 L7,15 H3 Z M15,9 Q19,12 15,15 M17,6 Q23,12 17,18"),
    Pause("M9,5 V19 M15,5 V19"),
    Focus("M4,9 V4 H9 M15,4 H20 V9 M20,15 V20 H15 M9,20 H4 V15"),
    ExitFocus("M4,9 H9 V4 M15,4 V9 H20 M20,15 H15 V20 M9,20 V15 H4"),
    Chevron("M9,6 L15,12 L9,18"),
    ;

    /**
     * Uses the constant's name as the vector name. Only a stroke is set, so closed shapes such as
     * Bookmark's Z path are outlined, not filled.
     */
    val icon: ImageVector = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).addPath(
        pathData = PathParser().parsePathString(path).toNodes(),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 1.8f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
    ).build()
}
