/*
 * Lays out a profile identity block: a portrait stage drawn behind a column that holds a role
 * caption read from the page JSON and a two-line name title. The title's font size comes from
 * measuring its lines at a base size with a text measurer and scaling them down to the box's
 * width. A spacer derived from the box width pushes the text below the visible part of the
 * portrait.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

// Identity block of the profile screen: a portrait stage behind the role line
// and the stacked name title.
@Composable
internal fun ProfileIdentity(page: JSONObject, bleed: Boolean, largeText: Boolean, modifier: Modifier) {
  BoxWithConstraints(modifier.testTag("about-identity-stage")) {
    // With bleed, the stage grows by 22dp on each side, so it is 44dp wider in total.
    val portraitInset = if (bleed) 22.dp else 0.dp
    // Space above the role line, never less than 340dp with large text.
    val portraitGap = (maxWidth / 1.36f).coerceAtLeast(if (largeText) 340.dp else 0.dp)

    // requiredWidth overrides the parent's width constraint, and the oversized stage is centred so
    // it spills past both edges equally.
    ProfilePortraitStage(Modifier.matchParentSize().requiredWidth(maxWidth + portraitInset * 2))

    Column(Modifier.fillMaxWidth()) {
      // For example, a 360dp-wide box gives a gap of about 265dp, which large text raises to
      // 340dp.
      Spacer(Modifier.height(portraitGap))
      // getString throws a JSONException if the page has no "role" key.
      Text(
        text = page.getString("role"),
        color = ProfileMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 2.sp,
        lineHeight = 16.sp
      )
      Spacer(Modifier.height(12.dp))

      // Scale the stacked name down (to no less than half) so the wider of its two
      // lines fits the available width.
      val density = LocalDensity.current
      // The base is divided by the font scale so that system text scaling does not enlarge it
      // further, and it is capped at 62. At font scale 1.0, 88 is capped to 62; at 2.0 the base is
      // 44.
      val nameBase = (88f / density.fontScale).coerceAtMost(62f)
      val measurer = rememberTextMeasurer()
      val nameStyle = TextStyle(fontWeight = FontWeight.Black, fontSize = nameBase.sp, letterSpacing = (-nameBase * 0.062f).sp)
      val initialsStyle = nameStyle.copy(fontSize = (nameBase * 0.47f).sp)
      // The width is converted to pixels because the measurer reports pixel widths.
      val availableWidth = with(density) { this@BoxWithConstraints.maxWidth.toPx() }
      // This must match the 8dp spacing in the Row below, or the measured initials row will not
      // equal the drawn one.
      val gapWidth = with(density) { 8.dp.toPx() }
      // The width is measured only when one of these keys changes. The floor of 1 prevents
      // division by zero on empty measurements. For example, 600px available and an 800px widest
      // line give a scale of 0.75.
      val nameScale = remember(availableWidth, gapWidth, nameBase, measurer) {
        val fullName = measureWidth(measurer, "MARTIN", nameStyle)
        val initialsRow = measureWidth(measurer, "LUCAS", nameStyle) + gapWidth + measureWidth(measurer, "K.P.", initialsStyle)
        (availableWidth / maxOf(fullName, initialsRow, 1f)).coerceIn(0.5f, 1f)
      }
      val fontSize = nameBase * nameScale

      Column(
        Modifier
          .fillMaxWidth()
          .testTag("about-title")
          .clearAndSetSemantics {
            // Replacing the child semantics makes a screen reader announce the three text pieces
            // as one heading.
            contentDescription = "MARTIN LUCAS K.P."
            heading()
          }
      ) {
        Text(
          "MARTIN",
          color = ProfileInk,
          fontSize = fontSize.sp,
          fontWeight = FontWeight.Black,
          letterSpacing = (-fontSize * 0.062f).sp,
          lineHeight = (fontSize * 1.02f).sp,
          maxLines = 1
        )
        // The smaller initials share the baseline of LUCAS; Top alignment applies only to children
        // without a baseline modifier.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          Text(
            "LUCAS",
            Modifier.alignByBaseline(),
            color = ProfileInk,
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = (-fontSize * 0.062f).sp,
            lineHeight = (fontSize * 1.02f).sp,
            maxLines = 1
          )
          Text(
            "K.P.",
            Modifier.alignByBaseline(),
            color = ProfileInk,
            fontSize = (fontSize * 0.47f).sp,
            fontWeight = FontWeight.Black,
            letterSpacing = (-fontSize * 0.062f).sp,
            maxLines = 1
          )
        }
      }
      Spacer(Modifier.height(18.dp))
    }
  }
}

/**
 * softWrap false measures a single unbroken line, matching the maxLines = 1 used when drawing.
 */
private fun measureWidth(measurer: TextMeasurer, text: String, style: TextStyle): Float =
  measurer.measure(AnnotatedString(text), style, softWrap = false).size.width.toFloat()
