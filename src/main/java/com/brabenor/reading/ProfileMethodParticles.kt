/*
 * Draws a field of particles that morph from the shape of the previous selection to the shape at
 * the selected index. Animation runs only while the screen is active, the lifecycle is resumed and
 * system animators are enabled. While it runs, a frame loop advances a shared clock in seconds,
 * and each selection change starts a morph from the particles' current positions. The canvas reads
 * the clock, the morph and the current target on each draw. When animation stops, the morph is
 * dropped and the target jumps straight to the selection.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlin.jvm.internal.Ref

/**
 * One reusable Path is allocated per entry, so the size of this list sets the path count.
 */
private val particleBands = listOf(0.18f, 0.27f, 0.38f, 0.51f, 0.65f, 0.81f)

// Linear congruential step used to build the particle shapes; returns a value in [0, 1).
private fun particleShapesRandom(seed: Ref.LongRef): Double {
    // Masking keeps the seed within 32 bits, so dividing by 2^32 stays below 1; for example, seed
    // 0 becomes 1013904223, which returns about 0.236.
    seed.element = (seed.element * 1_664_525L + 1_013_904_223L) and 0xFFFF_FFFFL
    return seed.element / 4_294_967_296.0
}

// Animates the profile particles: tracks the lifecycle, drives the morph between shapes
// per frame, and draws the result on a canvas.
@Composable
internal fun ProfileMethodParticles(
    selectedIndex: Int,
    isScreenActive: Boolean,
    modifier: Modifier,
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val isLifecycleResumed = remember(lifecycle) {
        mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    DisposableEffect(lifecycle) { observeParticlesResumed(lifecycle, isLifecycleResumed) }

    // areAnimatorsEnabled is false when the system animator duration scale is zero.
    val isAnimating = isScreenActive && isLifecycleResumed.value && ValueAnimator.areAnimatorsEnabled()
    val frameTime = remember { mutableDoubleStateOf(0.0) }
    val currentTarget = remember { mutableIntStateOf(selectedIndex) }
    val morph = remember { mutableStateOf<ParticleMorph?>(null) }

    LaunchedEffect(selectedIndex, isAnimating) {
        if (!isAnimating) {
            morph.value = null
            currentTarget.intValue = selectedIndex
            return@LaunchedEffect
        }

        // If a morph is still running, the source blends each particle at its current amount, so
        // the new morph starts from the visible positions.
        if (selectedIndex != currentTarget.intValue) {
            val target = particleShapes[currentTarget.intValue]
            val now = frameTime.doubleValue
            val activeMorph = morph.value
            val source =
                if (activeMorph == null) {
                    target
                } else {
                    target.mapIndexed { index, particle ->
                        activeMorph.source[index].interpolate(particle, activeMorph.amount(now))
                    }
                }
            morph.value = ParticleMorph(
                now,
                source,
            )
            currentTarget.intValue = selectedIndex
        }
    }

    LaunchedEffect(isAnimating) {
        if (!isAnimating) return@LaunchedEffect

        // This first frame sets the baseline, so the first delta is not measured from zero.
        var previousFrameTimeNanos = withFrameNanos { it }
        while (true) {
            val frameTimeNanos = withFrameNanos { it }
            val frameDeltaNanos = frameTimeNanos - previousFrameTimeNanos
            // Shorter gaps leave the baseline in place so the delta accumulates; at 16.7 ms
            // frames, the clock steps about every second frame by roughly 33 ms.
            if (frameDeltaNanos >= 31_000_000L) {
                frameTime.doubleValue += frameDeltaNanos.toDouble() / 1_000_000_000.0
                previousFrameTimeNanos = frameTimeNanos
            }
        }
    }

    val particlePaths = remember { List(particleBands.size) { Path() } }

    Canvas(modifier = modifier) {
        drawParticles(frameTime, particlePaths, morph, currentTarget)
    }
}
