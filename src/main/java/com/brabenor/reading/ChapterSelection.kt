/*
 * Helpers for a chapter-based reading screen: a viewport-height check, choosing the chapter under
 * a focus line, turning the focus position into a fractional chapter index, animating a lazy list
 * to a chapter, and drawing a chapter heading. selectChapter and chapterProgress are pure
 * functions over ChapterFrame rows and read only their top, bottom, center and index.
 * scrollToChapter writes the selection and a pending profile section at once. It clears the
 * pending value only after its own animation, and only if no later call has replaced it.
 */
package com.brabenor.reading

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// True when the viewport is tall enough and still leaves the required room below the reserved height.
private fun fitsViewport(
    disabled: Boolean,
    minViewportHeight: Int,
    minFreeHeight: Int,
    viewportState: State<ChapterViewport?>,
    reservedHeight: MutableIntState,
): Boolean {
    // A missing viewport counts as height 0. Example: height 800, reserved 500, minFree 200 gives
    // 300 ≥ 200, so the result is true if the other checks pass.
    val height = viewportState.value?.height ?: 0
    return !disabled &&
        height >= minViewportHeight &&
        reservedHeight.intValue > 0 &&
        height - reservedHeight.intValue >= minFreeHeight
}

private fun scrollToChapter(
    frames: SnapshotStateMap<Int, ChapterFrame>,
    density: Density,
    scope: CoroutineScope,
    viewportState: State<ChapterViewport?>,
    insetEnabled: State<Boolean>,
    topInset: MutableIntState,
    focusY: State<Float>,
    selection: MutableIntState,
    selectedProfileSection: MutableState<Int?>,
    listState: LazyListState,
    settledSection: MutableIntState,
    section: Int,
) {
    // Without a measured viewport or a frame for the section, nothing changes, not even the
    // selection.
    viewportState.value ?: return
    val frame = frames[section] ?: return
    // Centre the chapter on the focus line, but never above the top inset.
    val target =
        max(
            with(density) { 12.dp.roundToPx() } + if (insetEnabled.value) topInset.intValue else 0,
            (focusY.value - frame.height * 0.5f).roundToInt(),
        )
    // Both selection values are set right away, before the animation runs.
    selection.intValue = section
    selectedProfileSection.value = section
    scope.launch {
        // Scrolls by the gap between the frame's top and the target. Example: focus 400 and frame
        // height 200 give 300 (if above the inset floor); a top of 900 scrolls by 600.
        listState.animateScrollBy((frame.top - target).toFloat())
        settledSection.intValue = section
        // The pending value is cleared only if no newer scrollToChapter has replaced it during the
        // animation.
        if (selectedProfileSection.value == section) {
            selectedProfileSection.value = null
        }
    }
}

// Picks the chapter under the focus line; the current chapter is kept while the focus stays within `margin` of it.
internal fun selectChapter(rows: List<ChapterFrame>, focus: Float, current: Int, margin: Int): Int? {
    // Frames at equal distance from the focus are ordered by the lower index.
    val ordered = rows.sortedWith(compareBy<ChapterFrame> { abs(it.center - focus) }.thenBy { it.index })
    val nearest = ordered.firstOrNull() ?: return null
    val currentFrame = rows.firstOrNull { it.index == current }
    val containing = ordered.firstOrNull { focus >= it.top && focus < it.bottom }
    if (containing != null) {
        // The switch to the containing frame happens only once focus leaves the current frame
        // widened by margin. Example: current spans 100–300, margin 20, focus 310 keeps current.
        return if (currentFrame == null ||
            !(focus >= currentFrame.top - margin) ||
            !(focus < currentFrame.bottom + margin)
        ) {
            containing.index
        } else {
            current
        }
    }
    // Focus is in a gap between frames; current is kept if its centre is at most margin farther
    // away than the nearest centre.
    if (currentFrame != null && abs(currentFrame.center - focus) <= abs(nearest.center - focus) + margin) {
        return current
    }
    return nearest.index
}

// Fractional chapter position of the focus line, interpolated between neighbouring chapter centres.
internal fun chapterProgress(rows: Collection<ChapterFrame>, focus: Float): Float? {
    val ordered = rows.sortedWith(compareBy<ChapterFrame> { it.center }.thenBy { it.index })
    val first = ordered.firstOrNull() ?: return null
    if (focus <= first.center) {
        return first.index.toFloat()
    }
    for ((from, to) in ordered.zipWithNext()) {
        if (focus <= to.center) {
            val span = to.center - from.center
            if (span > 0f) {
                // Example: index 2 at centre 100, index 3 at centre 300, focus 250 gives 2 +
                // 150/200 = 2.75.
                return from.index + (to.index - from.index) * (focus - from.center) / span
            }
            // Equal centres would divide by zero, so the later frame's index is used.
            return to.index.toFloat()
        }
    }
    // A focus past the last centre is clamped to the last index.
    return ordered.last().index.toFloat()
}

@Composable
internal fun ChapterHeading(
    step: String,
    section: String,
    title: String,
    summary: String,
    tagSuffix: String,
) {
    Column(
        Modifier.widthIn(max = 600.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(11.dp),
    ) {
        ChapterOverline("$step / $section", 1.5f)
        // The title is exposed as an accessibility heading and tagged "about-" plus tagSuffix.
        Text(
            title,
            Modifier
                .semantics { heading() }
                .testTag("about-$tagSuffix"),
            fontSize = 34.sp,
            fontWeight = FontWeight.SemiBold,
            color = ProfileInk,
            letterSpacing = (-0.9).sp,
            lineHeight = 39.sp,
        )
        // A blank summary leaves out the second text line entirely.
        if (summary.isNotBlank()) {
            Text(
                summary,
                fontSize = 15.sp,
                lineHeight = 22.sp,
                color = ProfileMuted,
            )
        }
    }
}
