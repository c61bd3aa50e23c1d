/*
 * Shows a bitmap fitted inside the available box and lets the user pinch-zoom and drag it.
 * Gestures write to the scale, x and y states that the caller owns, and the graphics layer reads
 * those same states back to scale and shift the image. Zoom is held between 1 and 5. Pan is
 * clamped so that the edges of a zoomed image never move inside the view.
 */
package com.brabenor.reading

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale

import kotlin.math.min

@Composable
internal fun BoxWithConstraintsScope.FigureContent(
    scale: MutableFloatState,
    x: MutableFloatState,
    displayed: State<Bitmap>,
    y: MutableFloatState,
    description: String,
) {
    val viewWidth = constraints.maxWidth.toFloat()
    val viewHeight = constraints.maxHeight.toFloat()
    // `Image` with ContentScale.Fit centers the decoded bitmap. Apply all
    // pan/zoom changes in a single graphicsLayer.
    val fitScale = min(viewWidth / displayed.value.width, viewHeight / displayed.value.height)
    val transformState = rememberTransformableState { zoom, pan, _ ->
        scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)
        val scaledWidth = displayed.value.width * fitScale * scale.floatValue
        val scaledHeight = displayed.value.height * fitScale * scale.floatValue
        // The pan limit is half of how far the fitted, zoomed image overflows the view, and zero
        // when it does not overflow. For example, a 1000x500 bitmap in a 500x500 view gets
        // fitScale 0.5. At scale 2 it is 1000x500 on screen, so x may range over ±250 and y is
        // held at 0.
        val allowedX = ((scaledWidth - viewWidth) / 2f).coerceAtLeast(0f)
        val allowedY = ((scaledHeight - viewHeight) / 2f).coerceAtLeast(0f)
        x.floatValue = (x.floatValue + pan.x).coerceIn(-allowedX, allowedX)
        y.floatValue = (y.floatValue + pan.y).coerceIn(-allowedY, allowedY)
    }
    val imageBitmap = displayed.value.asImageBitmap()
    val imageModifier = Modifier
        .fillMaxSize()
        .transformable(transformState)
        .graphicsLayer {
            scaleX = scale.floatValue
            scaleY = scale.floatValue
            // The same bounds are recomputed here, so a stored offset that exceeds the current
            // limit is still clamped when drawn. This can happen after the bitmap or view size
            // changes and before any new gesture.
            translationX = x.floatValue.coerceIn(-((displayed.value.width * fitScale * scale.floatValue - viewWidth) / 2f).coerceAtLeast(0f), ((displayed.value.width * fitScale * scale.floatValue - viewWidth) / 2f).coerceAtLeast(0f))
            translationY = y.floatValue.coerceIn(-((displayed.value.height * fitScale * scale.floatValue - viewHeight) / 2f).coerceAtLeast(0f), ((displayed.value.height * fitScale * scale.floatValue - viewHeight) / 2f).coerceAtLeast(0f))
        }
    Image(
        bitmap = imageBitmap,
        contentDescription = description,
        modifier = imageModifier,
        contentScale = ContentScale.Fit,
    )
}
