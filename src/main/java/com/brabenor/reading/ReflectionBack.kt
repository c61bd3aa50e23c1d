/*
 * Draws a round back button that calls onBack when tapped, with colors from ReflectionColors and a
 * spoken label in the given language. A separate helper changes a string selection and resets a
 * list's scroll position.
 */
package com.brabenor.reading

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

private fun currentValue(state: MutableState<String>): String = state.value

// Switches to the new selection and jumps the list back to its first item.
private fun selectAndScrollToTop(
    listState: LazyListState,
    state: MutableState<String>,
    targetId: String,
) {
    // Picking the id that is already selected does nothing, so the list keeps its scroll position.
    if (targetId != currentValue(state)) {
        state.value = targetId
        // The jump to index 0 has no animation and takes effect on the list's next layout pass.
        listState.requestScrollToItem(index = 0)
    }
}

@Composable
internal fun ReflectionBack(
    language: String,
    colors: ReflectionColors,
    onBack: () -> Unit,
) {
    // The whole 44dp circle is the click target, and the test tag lets UI tests find it.
    Surface(
        onClick = onBack,
        modifier = Modifier
            .size(44.dp)
            .testTag("reflections-back"),
        shape = CircleShape,
        color = colors.iconSurface,
        border = BorderStroke(1.dp, colors.line),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The chevron is turned 180 degrees to face the other way, and screen readers announce
            // it with the localized back text.
            Icon(
                imageVector = ReaderGlyph.Chevron.icon,
                contentDescription = UiText.BACK.inLanguage(language),
                modifier = Modifier
                    .size(18.dp)
                    .rotate(180f),
                tint = colors.cardInk,
            )
        }
    }
}
