/*
 * Renders a header row with a localized title and subtitle, plus an optional circular playback
 * button. When hasPlayback is true, clicking the button calls onTogglePlayback. isPlaying selects
 * both the button's accessibility description and its drawn icon, which is two bars when playing
 * and a triangle otherwise. The composable holds no state of its own, so the icon changes only
 * when the caller passes a new isPlaying after the toggle. Strings come from MapCopy and colors
 * from DashboardTheme.
 */
package com.brabenor.reading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The WorldMapHeader composable, which lays out the map heading and subtitle
// beside an optional playback button with a small canvas icon.
@Composable
internal fun WorldMapHeader(language: String, isPlaying: Boolean, hasPlayback: Boolean, onTogglePlayback: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // weight(1f) gives the text column all the width the button leaves over, so long titles
        // wrap instead of pushing the button out of the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Heading semantics let screen readers jump straight to the title.
            Text(
                MapCopy.Title.text(language),
                modifier = Modifier.semantics { heading() },
                color = DashboardTheme.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 24.sp,
            )
            Text(
                MapCopy.Subtitle.text(language),
                color = DashboardTheme.muted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        // When hasPlayback is false no button is composed, and the text column takes the whole row
        // width.
        if (hasPlayback) {
            Surface(
                onClick = onTogglePlayback,
                modifier = Modifier
                    .size(44.dp)
                    .testTag("dashboard-world-playback")
                    .semantics {
                        // The description names the action a tap would perform: Pause while
                        // playing and Play otherwise, which matches the drawn icon.
                        contentDescription = (
                            if (isPlaying) MapCopy.Pause else MapCopy.Play
                            ).text(language)
                    },
                shape = CircleShape,
                color = DashboardTheme.raised,
                border = BorderStroke(1.dp, DashboardTheme.cyan.copy(alpha = 0.35f)),
            ) {
                Box(Modifier, contentAlignment = Alignment.Center) {
                    // Icon coordinates are fractions of this 15dp canvas, so the shapes scale with
                    // its pixel size.
                    Canvas(Modifier.size(15.dp)) {
                        val color = DashboardTheme.cyan
                        if (isPlaying) {
                            // Each x is a bar's left edge, and each bar is 0.19 of the width wide.
                            // The bars span 0.25–0.44 and 0.60–0.79 with a 0.16 gap between them,
                            // and both run from 0.14 to 0.86 of the height.
                            listOf(0.25f, 0.6f).forEach { x ->
                                drawRoundRect(
                                    color,
                                    topLeft = Offset(size.width * x, size.height * .14f),
                                    size = Size(size.width * .19f, size.height * .72f),
                                    cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()),
                                )
                            }
                        } else {
                            drawPath(
                                Path().apply {
                                    // The triangle has a flat left edge at 0.25 and a tip at
                                    // mid-height on the right. On 15dp it spans 3.75dp to 12.75dp
                                    // across.
                                    moveTo(size.width * .25f, size.height * .12f)
                                    lineTo(size.width * .85f, size.height * .50f)
                                    lineTo(size.width * .25f, size.height * .88f)
                                    close()
                                },
                                color,
                            )
                        }
                    }
                }
            }
        }
    }
}
