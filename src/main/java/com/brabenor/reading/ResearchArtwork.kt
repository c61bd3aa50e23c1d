/*
 * Draws an animated emblem: a dashed crosshair, three tilted ellipses that each carry an orbiting
 * dot, and a center dot inside a pulsing ring. A lifecycle observer tracks whether the host is
 * resumed. A produced time in seconds advances only while the host is resumed and animate is true,
 * and otherwise stays at zero for a still pose. Shapes are laid out in a 108 by 76 unit space that
 * is scaled to the canvas.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import android.os.PowerManager
import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay

@Composable
fun ResearchEmblem(color: Color, lineColor: Color, animate: Boolean, modifier: Modifier) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val powerManager = remember(context) { context.getSystemService(PowerManager::class.java) }
    // Seeded from the current state so the first composition is correct before any lifecycle event
    // arrives.
    var resumed by remember(lifecycle) { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { owner, _ -> resumed = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Ticks in seconds while resumed and animating; slower refresh in power-save mode.
    val time by produceState(initialValue = 0.0, resumed, animate) {
        // When stopped, time resets to zero, and the producer restarts whenever resumed or animate
        // changes.
        if (!resumed || !animate) {
            value = 0.0
            return@produceState
        }
        while (true) {
            // With system animator effects turned off, time stays zero, so the figure holds its
            // still pose.
            value = if (ValueAnimator.areAnimatorsEnabled()) SystemClock.uptimeMillis() / 1_000.0 else 0.0
            // Gives roughly 12 updates per second, or about 6 in power-save mode.
            delay(if (powerManager?.isPowerSaveMode == true) 167L else 83L)
        }
    }
    Canvas(modifier) {
        val center = Offset(54f, 38f)
        // Scaling is non-uniform, and stroke widths scale too; for example, a 216 by 152 canvas
        // gives a factor of 2 on both axes.
        val sx = size.width / 108f
        val sy = size.height / 76f
        withTransform({ scale(sx, sy, Offset.Zero) }) {
            val dash = PathEffect.dashPathEffect(floatArrayOf(2f, 3f))
            drawLine(lineColor, Offset(54f, 3f), Offset(54f, 73f), 0.75f, pathEffect = dash)
            drawLine(lineColor, Offset(5f, 38f), Offset(103f, 38f), 0.75f, pathEffect = dash)
            for (index in 0..2) {
                // Base tilts are -45, 0 and 45 degrees, each swaying by up to 0.095 radians, about
                // 5.4 degrees.
                val angle = ((index - 1) * 45.0 + sin(time * 0.17 + index * 0.9) * 0.095 * 180 / PI).toFloat()
                rotate(angle, center) {
                    drawOval(color.copy(alpha = .34f), center - Offset(42f, 14f), Size(84f, 28f), style = Stroke(.8f))
                    val theta = time * (0.36 + index * 0.045) + index * 2.15
                    // Uses the oval's own 42 and 14 half-axes, so the dot stays on its ellipse.
                    val point = Offset((42 * cos(theta)).toFloat(), (14 * sin(theta)).toFloat())
                    drawCircle(color.copy(alpha = .92f), 1.9f, center + point)
                }
            }
            drawCircle(color, 2.2f, center)
            // The ring radius pulses between 4.85 and 6.15.
            drawCircle(color.copy(alpha = .16f), (5.5 + sin(time * .65) * .65).toFloat(), center, style = Stroke(.7f))
        }
    }
}
