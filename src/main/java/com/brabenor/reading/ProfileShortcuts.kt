/*
 * Draws a hairline and then a grid of tappable shortcuts, one per AboutChapter entry, each calling
 * onJump with its chapter. Titles come from uiLang and are picked by ordinal, so the labels list
 * must follow the enum's declaration order. The column count follows the font scale, and entries
 * are split into rows of that size. Small private helpers read and write MutableState values.
 */
package com.brabenor.reading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// State accessors for the flags and name held by ProfileDetailRole.
private fun profileDetailRoleFlag(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
/**
 * Writing value through a MutableState makes Compose recompose whatever read it.
 */
private fun setProfileDetailRoleFlag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
private fun profileDetailRoleFlag2(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
private fun setProfileDetailRoleFlag2(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
private fun profileDetailRoleName(state: androidx.compose.runtime.MutableState<String>): String = state.value

// About-chapter shortcuts below the hairline: four per row, two per row at large font scales.
@Composable
internal fun ProfileShortcuts(
    uiLang: String,
    onJump: (AboutChapter) -> Unit,
) {
    // The order must match AboutChapter declaration order, because the title is looked up as
    // labels[chapter.ordinal].
    val labels = listOf(
        profileJourneyTitle(uiLang),
        profileMethodTitle(uiLang),
        profileFilmTitle(uiLang),
        profileContactTitle(uiLang),
    )
    // The cutoff is inclusive: a scale of exactly 1.45 already switches to two columns.
    val useBalancedRows = LocalDensity.current.fontScale >= 1.45f
    val columns = if (useBalancedRows) 2 else 4
    ProfileHairline()
    Column(
        modifier = Modifier.padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked leaves a short final row when the entry count isn't a multiple of columns. Its
        // cells still share the full width through weight(1f).
        AboutChapter.entries.chunked(columns).forEach { chapters ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                chapters.forEach { chapter ->
                    val title = labels[chapter.ordinal]
                    // Journey is tagged "experience" while every other chapter uses its lowercased
                    // enum name, so UI tests rely on this exception.
                    val testKey = if (chapter == AboutChapter.Journey) "experience" else chapter.name.lowercase()
                    // padding comes after clickable, so the 10dp vertical padding is inside the
                    // tap area. heightIn keeps each target at least 50dp tall.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 50.dp)
                            .clickable(role = Role.Button) { onJump(chapter) }
                            .testTag("about-jump-$testKey")
                            .padding(vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The number is the ordinal plus two behind a literal zero, so ordinal 0
                        // shows "02" and ordinal 3 shows "05". Clearing semantics keeps screen
                        // readers on the title only.
                        Text(
                            text = "0${chapter.ordinal + 2}",
                            modifier = Modifier.clearAndSetSemantics {},
                            color = ProfileMuted,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                        )
                        Text(
                            text = title,
                            color = ProfileInk,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 18.sp,
                        )
                    }
                }
            }
        }
    }
}

