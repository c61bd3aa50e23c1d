/*
 * Draws the top bar of the about screen: a back button, a centred title and a motion play/pause
 * toggle, with a hairline divider emitted after the bar. The composable keeps no state of its own.
 * The caller supplies the motion state and the enabled flag, and the two callbacks only report
 * taps. The label and glyph change only after the caller flips motionPlaying. Each button gets its
 * glyph from a trailing draw lambda that scales all coordinates to the button's size.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because the header is stateless, tests can drive it through its parameters and find the pieces
 * through the about-back, about-heading and about-motion-toggle tags.
 */
@Composable
internal fun ProfileHeader(
    language: String,
    motionPlaying: Boolean,
    toggleEnabled: Boolean,
    onBack: () -> Unit,
    onToggleMotion: () -> Unit,
) {
    // Label says what pressing the toggle will do.
    val motionToggleLabel = if (motionPlaying)
        localized(language, "暂停动效", "Pause motion", "動きを一時停止", "모션 일시 정지", "หยุดเอฟเฟกต์ชั่วคราว", "Tạm dừng hiệu ứng", "Jeda animasi")
    else
        localized(language, "恢复动效", "Resume motion", "動きを再開", "모션 다시 시작", "เล่นเอฟเฟกต์ต่อ", "Tiếp tục hiệu ứng", "Lanjutkan animasi")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The back button is always enabled, while the motion toggle passes toggleEnabled.
        ProfileHeaderButton(
            UiText.BACK.inLanguage(language),
            "about-back",
            true,
            onBack,
        ) {
                // The chevron's two strokes meet at 32% of the width on the vertical centre, and
                // their ends sit at 63% of the width. In a 24px box, the point is at (7.68, 12)
                // and the ends are at (15.12, 3.84) and (15.12, 20.16), so it points left.
                val y = center.y
                drawLine(ProfileInk, Offset(size.width * 0.63f, size.height * 0.16f), Offset(size.width * 0.32f, y), strokeWidth = 1.7.dp.toPx(), cap = StrokeCap.Round)
                drawLine(ProfileInk, Offset(size.width * 0.32f, y), Offset(size.width * 0.63f, size.height * 0.84f), strokeWidth = 1.7.dp.toPx(), cap = StrokeCap.Round)
            }
        // weight(1f) gives the title whatever width the two buttons leave, and TextAlign.Center
        // centres the text within that space.
        Text(
            aboutTitle(language),
            // Marked as a heading so screen readers can jump to it
            modifier = Modifier
                .weight(1f)
                .semantics(mergeDescendants = false) { heading() }
                .testTag("about-heading"),
            color = ProfileInk,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
        ProfileHeaderButton(
            motionToggleLabel,
            "about-motion-toggle",
            toggleEnabled,
            onToggleMotion,
        ) {
                // Pause glyph (two bars) when motion is live; play triangle once it is paused.
                // Glyph tint follows the button's enabled state.
                val glyphTint = if (toggleEnabled) ProfileInk else ProfileMuted
                if (motionPlaying) {
                    // Each bar is a vertical stroke at one third or two thirds of the width,
                    // running from 16% to 84% of the height.
                    listOf(0.33f, 0.67f).forEach { ratio ->
                        drawLine(
                            glyphTint,
                            Offset(size.width * ratio, size.height * 0.16f),
                            Offset(size.width * ratio, size.height * 0.84f),
                            strokeWidth = 1.9.dp.toPx(),
                            cap = StrokeCap.Round,
                        )
                    }
                } else {
                    // The filled triangle has its vertices at (28%, 15%), (85%, centre) and (28%,
                    // 85%), so it points right. close() joins the last vertex back to the first.
                    drawPath(
                        Path().apply {
                            moveTo(size.width * 0.28f, size.height * 0.15f)
                            lineTo(size.width * 0.85f, center.y)
                            lineTo(size.width * 0.28f, size.height * 0.85f)
                            close()
                        },
                        glyphTint,
                    )
                }
            }
    }
    // The hairline is a sibling of the Row rather than a child of it, so the parent that calls
    // ProfileHeader decides where it is placed.
    ProfileHairline()
}
