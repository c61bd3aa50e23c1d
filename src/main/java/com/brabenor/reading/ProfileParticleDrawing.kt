/*
 * Projects a slowly rotating cloud of particles onto the canvas. It can blend each particle from a
 * previous shape toward the selected one, and it keeps a resumed flag tied to the lifecycle.
 * drawParticles reads time, morph and shape index from Compose state. It clears and refills one
 * Path per alpha band, then draws each band once, so callers must pass exactly one path per band.
 * The remaining helpers only read or write a single state value.
 */
package com.brabenor.reading

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.math.cos
import kotlin.math.sin

// Particle drawing for the method chapter, the lifecycle hook that pauses it, and the
// small state accessors used by the profile chapter views.

// Alpha of each depth band; particles are grouped into one path per band.
private val particleBands = listOf(0.18f, 0.27f, 0.38f, 0.51f, 0.65f, 0.81f)

private fun particlesResumed(state: MutableState<Boolean>): Boolean = state.value

private fun setParticlesResumed(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}

// Keeps the resumed flag in sync with the lifecycle while the particles are on screen.
internal fun DisposableEffectScope.observeParticlesResumed(
    lifecycle: Lifecycle,
    resumed: MutableState<Boolean>
): DisposableEffectResult {
    // The observer reads the owner's current state on each event, so the flag is true only while
    // the lifecycle is at least RESUMED.
    val observer = LifecycleEventObserver { owner, _ ->
        setParticlesResumed(
            resumed,
            owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        )
    }
    lifecycle.addObserver(observer)
    // Removing the observer here stops updates once the effect leaves composition or restarts with
    // new keys.
    return onDispose {
        lifecycle.removeObserver(observer)
    }
}

private fun particleShapeIndex(state: MutableIntState): Int = state.intValue

private fun particleMorph(state: MutableState<ParticleMorph?>): ParticleMorph? = state.value

internal fun DrawScope.drawParticles(
    time: MutableDoubleState,
    paths: List<Path>,
    activeMorph: MutableState<ParticleMorph?>,
    activeShape: MutableIntState
) {
    val seconds = time.doubleValue
    val morph = particleMorph(activeMorph)
    // With no morph, amount is 1.0, so the target particles are drawn unchanged.
    val amount = morph?.amount(seconds) ?: 1.0
    // Yaw turns 0.13 rad per second. Pitch swings between about -0.25 and -0.01 rad.
    val yaw = seconds * 0.13 + 0.4
    val pitch = -0.13 + sin(seconds * 0.07) * 0.12
    val sinYaw = sin(yaw)
    val cosYaw = cos(yaw)
    val sinPitch = sin(pitch)
    val cosPitch = cos(pitch)
    val radius = size.minDimension * 0.37
    // For example, a 400 px minimum dimension gives about 1.57 px, which is then clamped to the
    // 0.58–1.05 dp range.
    val pointSize = (size.minDimension / 255f).coerceIn(0.58.dp.toPx(), 1.05.dp.toPx())
    for (path in paths) {
        // The paths are reused across frames, so they must be emptied before new ovals are added.
        path.reset()
    }
    particleShapes[particleShapeIndex(activeShape)].forEachIndexed { index, targetParticle ->
        val particle = if (morph == null || amount >= 1.0) {
            targetParticle
        } else {
            // The source is indexed by the target's index, so it needs at least as many particles
            // as the target shape.
            morph.source[index].interpolate(targetParticle, amount)
        }
        val rotatedX = particle.x * cosYaw + particle.z * sinYaw
        val rotatedZ = -particle.x * sinYaw + particle.z * cosYaw
        val rotatedY = particle.y * cosPitch - rotatedZ * sinPitch
        val depth = particle.y * sinPitch + rotatedZ * cosPitch
        // Depth 0 gives a scale of 1.0 and depth 1 gives 3.8/4.8 ≈ 0.79, while negative (nearer)
        // depth enlarges the particle.
        val perspective = 3.8 / (depth + 3.8)
        val x = (center.x + rotatedX * radius * perspective).toFloat()
        val y = (center.y + rotatedY * radius * perspective).toFloat()
        val particleRadius = (pointSize * perspective).toFloat()
        // Nearer particles are brighter. Depth -1 gives 0.74, so bucket 4 (0.74×6 = 4.44), and
        // depth 1 gives 0.18, so bucket 1. The clamp keeps the bucket between 0 and 5.
        val brightness = (0.46 - depth * 0.28).coerceIn(0.13, 0.86)
        val bucket = ((brightness * particleBands.size).toInt()).coerceAtMost(particleBands.lastIndex)
        paths[bucket].addOval(
            Rect(
                left = x - particleRadius,
                top = y - particleRadius,
                right = x + particleRadius,
                bottom = y + particleRadius
            )
        )
    }

    // Drawing one path per band replaces one draw call per particle, and path index selects the
    // band's alpha.
    paths.forEachIndexed { index, path ->
        drawPath(path, Color.White.copy(alpha = particleBands[index]))
    }
}

private fun setChapterIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setPageIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setScrollTarget(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setFocusIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setOptionalIndex(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun chapterViewport(state: State<ChapterViewport>): ChapterViewport = state.value

private fun isVisible(state: State<Boolean>): Boolean = state.value

private fun progressFraction(state: State<Float>): Float = state.value

private fun scrollFraction(state: State<Float>): Float = state.value

private fun chapterCount(state: State<Int>): Int = state.value

private fun isExpanded(state: State<Boolean>): Boolean = state.value

private fun barHeight(state: State<Float>): Float = state.value

private fun setParticleShape(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setParticleMorph(state: MutableState<ParticleMorph?>, value: ParticleMorph?) {
    state.value = value
}
