/*
 * Renders the profile page's introduction: a portrait drawn to cover its canvas with faded edges,
 * and a column of texts read from a JSON page object. ProfilePortraitStage scales and masks a
 * drawable resource, while ProfileIntroduction pulls three strings from the page and places a role
 * line between the first two, handing it the language and motion flag.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
internal fun ProfilePortraitStage(modifier: Modifier) {
    val image = ImageBitmap.imageResource(R.drawable.profile_portrait)
    // Offscreen compositing gives the canvas its own layer, so the DstIn rectangles below mask
    // only the portrait rather than whatever was drawn behind it.
    Canvas(modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
        // Scale the portrait to cover the canvas and center it horizontally.
        val scale = max(size.width / image.width, size.height / image.height)
        // Example: a 300x400 canvas and a 300x200 image give scale max(1, 2) = 2, so the image is
        // drawn 600x400 at x = -150, cropping 150 px from each side; the y offset stays 0, so any
        // vertical overflow is cut from the bottom.
        val drawWidth = image.width * scale
        drawImage(
            image = image,
            dstOffset = IntOffset(((size.width - drawWidth) / 2).roundToInt(), 0),
            dstSize = IntSize(drawWidth.roundToInt(), (image.height * scale).roundToInt()),
        )
        // Fade the portrait out towards the top/bottom and left/right edges.
        drawRect(
            brush = Brush.verticalGradient(
                0f to Color.Transparent,
                0.045f to Color.Black,
                0.86f to Color.Black,
                1f to Color.Transparent,
            ),
            blendMode = BlendMode.DstIn,
        )
        // DstIn multiplies the layer's alpha by this gradient's alpha, so after both passes the
        // corners are faded by both gradients.
        drawRect(
            brush = Brush.horizontalGradient(
                0f to Color.Transparent,
                0.1f to Color.Black,
                0.9f to Color.Black,
                1f to Color.Transparent,
            ),
            blendMode = BlendMode.DstIn,
        )
    }
}

@Composable
internal fun ProfileIntroduction(page: JSONObject, language: String, motionEnabled: Boolean, modifier: Modifier = Modifier) {
    // Stacks the focus label, role line, intro and statement with 12 dp between them; the test tag
    // lets UI tests find this column.
    Column(
        modifier = modifier.fillMaxWidth().testTag("about-introduction"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // getString throws JSONException when the key is absent, so page must hold "focus",
        // "intro" and "statement".
        Text(
            text = page.getString("focus"),
            color = ProfileMuted,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 1.sp,
            lineHeight = 16.sp,
        )
        ProfileDetailRole(language, motionEnabled)
        Text(
            text = page.getString("intro"),
            color = ProfileInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 19.sp,
        )
        Text(
            text = page.getString("statement"),
            color = ProfileMuted,
            fontSize = 13.sp,
            lineHeight = 21.sp,
        )
    }
}
