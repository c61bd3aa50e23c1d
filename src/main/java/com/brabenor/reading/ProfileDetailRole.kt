/*
 * Shows one role phrase in a row. It cycles through the phrases from profileRoles by erasing each
 * one and typing the next, character by character. A lifecycle observer, an on-screen check and
 * the caller's flag combine into canAnimate, and the animation effect restarts whenever that value
 * changes. When animation is off, the first phrase shows still and the cursor bar is hidden. The
 * font shrinks so that the widest phrase fits the width on offer.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay

/**
 * Pause in milliseconds before the first erase and after each phrase is fully typed.
 */
private const val ProfileAnimationDwellMillis = 2100L

// Cycles the profile role phrases with a typing and erasing animation while the
// screen is resumed, the row is on screen and the caller allows it.
@Composable
internal fun ProfileDetailRole(language: String, active: Boolean) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle so that a new owner's current state is read instead of the old flag being
    // kept.
    var resumed by remember(lifecycle) {
        mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    DisposableEffect(lifecycle) {
        // Every lifecycle event re-reads the state, so pausing, stopping and resuming all update
        // the flag.
        val observer = LifecycleEventObserver { _, _ ->
            resumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    val roles = remember(language) {
        val cycle = profileRoles(language)
        // Rotates the last phrase to the front. For example, [A, B, C] becomes [C, A, B], so C is
        // the resting phrase and the cycle then runs A, B, C.
        listOf(cycle.last()) + cycle.dropLast(1)
    }
    var visible by remember { mutableStateOf(false) }
    val canAnimate = resumed && visible && active
    var typed by remember(roles) { mutableStateOf(roles.first()) }
    // Resetting typed first means a stopped animation rests on the full first phrase. A restart
    // always begins with a dwell.
    LaunchedEffect(roles, canAnimate) {
        typed = roles.first()
        if (!canAnimate) return@LaunchedEffect
        var index = 0
        delay(ProfileAnimationDwellMillis)
        while (true) {
            val current = roles[index]
            // Removes one character every 40 ms, ending at take(0), the empty string. A
            // 5-character phrase takes 5 steps.
            for (end in current.lastIndex downTo 0) {
                delay(40)
                typed = current.take(end)
            }
            // Wraps to 0 after the last phrase, so the loop runs until the effect is cancelled.
            index = (index + 1) % roles.size
            delay(200)
            val next = roles[index]
            for (end in 1..next.length) {
                delay(72)
                typed = next.take(end)
            }
            delay(ProfileAnimationDwellMillis)
        }
    }
    // The empty clearAndSetSemantics block removes the row's semantics, so accessibility services
    // don't announce each typed step.
    Row(
        modifier = Modifier
            .heightIn(min = 26.dp)
            .onGloballyPositioned {
                val bounds = it.boundsInWindow()
                // Zero height in window bounds means the row is clipped away, which pauses the
                // animation.
                visible = bounds.bottom - bounds.top > 0f
            }
            .clearAndSetSemantics { },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // fill = false lets the text shrink to its content instead of stretching to the remaining
        // width.
        BoxWithConstraints(Modifier.weight(1f, fill = false)) {
            val density = LocalDensity.current
            val maxWidthPx = with(density) { maxWidth.toPx() }
            val measurer = rememberTextMeasurer()
            val baseStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 26.sp)
            val scale = remember(roles, maxWidthPx, measurer) {
                // Scale is the available width over the widest phrase at 20sp, clamped to 0.67..1.
                // For example, 300 px over 400 px gives 0.75, or 15sp. maxOf(longest, 1) avoids
                // division by zero.
                val longest = roles.maxOf { measurer.measure(AnnotatedString(it), baseStyle).size.width }
                (maxWidthPx / maxOf(longest, 1)).coerceIn(0.67f, 1f)
            }
            Text(
                text = if (canAnimate) typed else roles.first(),
                color = ProfileInk,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
                style = baseStyle.copy(fontSize = baseStyle.fontSize * scale)
            )
        }
        if (canAnimate) {
            Spacer(
                Modifier
                    .width(1.dp)
                    .height(17.dp)
                    .background(Color.White.copy(alpha = 0.66f))
            )
        }
    }
}
