/*
 * Builds the top of the reader profile page, choosing between two layouts and then adding a footer
 * row. A side-by-side Row is used when the offered width is at least 758dp and the font scale is
 * below 1.45. Otherwise the identity block and introduction stack in a Column. Both layouts
 * receive the same page JSON, and the introduction also receives the language and motion flag. The
 * footer holds a decorative counter and a tappable label that calls onScrollToMethodology.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// Reader profile hero: places the identity block beside the introduction,
// or stacks them on narrow or large-text screens.
@Composable
internal fun ProfileHero(
    page: JSONObject,
    language: String,
    motionEnabled: Boolean,
    onScrollToMethodology: () -> Unit
) {
    // Large text forces the stacked layout even on wide screens; for example, a font scale of 1.5
    // at 900dp still stacks.
    val largeText = LocalDensity.current.fontScale >= 1.45f

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 11.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        // maxWidth here is the width offered to this box, not the screen width, so the layout
        // choice follows the space the parent gives the hero.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            if (maxWidth >= 758.dp && !largeText) {
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(38.dp),
                ) {
                    // The identity width is fixed. At the 758dp threshold, 430dp plus the 38dp gap
                    // leaves 290dp for the introduction.
                    ProfileIdentity(
                        page = page,
                        bleed = false,
                        largeText = false,
                        modifier = Modifier.width(430.dp),
                    )
                    // fill = false together with the 370dp cap lets the introduction shrink into
                    // the leftover space without stretching. The bottom padding lifts it against
                    // the bottom-aligned identity block.
                    ProfileIntroduction(
                        page = page,
                        language = language,
                        motionEnabled = motionEnabled,
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .widthIn(max = 370.dp)
                            .padding(bottom = 18.dp),
                    )
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Only this branch passes the real largeText value, because the Row branch
                    // runs only when largeText is false.
                    ProfileIdentity(
                        page = page,
                        bleed = true,
                        largeText = largeText,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    ProfileIntroduction(
                        page = page,
                        language = language,
                        motionEnabled = motionEnabled,
                    )
                }
            }
        }

        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The empty clearAndSetSemantics block keeps screen readers from announcing the
            // counter.
            Text("01 — 05", color = ProfileMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.clearAndSetSemantics {})
            Spacer(Modifier.weight(1f))
            // Seven translations are passed along with the language, and the arrow is appended
            // after localized returns, so it is added to whichever string is returned.
            Text(
                localized(
                    language,
                    "向下，认识我的思考",
                    "Explore my approach",
                    "考え方を知る",
                    "제 접근 방식 살펴보기",
                    "สำรวจแนวทางของผม",
                    "Khám phá cách tôi tư duy",
                    "Jelajahi pendekatan saya",
                ) + "  ↓",
                modifier = Modifier
                    .heightIn(min = 44.dp)
                    .clickable(role = Role.Button, onClick = onScrollToMethodology)
                    .padding(vertical = 10.dp),
                color = ProfileInk,
                fontSize = 12.sp,
                lineHeight = 18.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

