/*
 * Draws a flow diagram: source groups are stacked down the left in rows of fixed height, sites
 * down the right share the given total height equally, and a canvas behind both draws a curve from
 * each source row to each linked site. The canvas and both label columns derive positions from the
 * same labelWidth, siteWidth, rowHeight and siteRowHeight, so changing one side alone misaligns
 * the curves and labels. Tapping a source label reports a new selection through onSelect, and the
 * selected value passed in controls both row highlighting and curve dimming.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements the composable BoxWithConstraintsScope receiver function type, so an instance can be
 * passed where that content lambda is expected.
 */
private class DashboardSourceFlowBoxContent(
  private val height: Float,
  private val sites: List<String>,
  private val groups: List<Map.Entry<String, List<DashboardSourceLink>>>,
  private val rowHeight: Dp,
  private val selected: String?,
  private val maxSessions: Long,
  private val language: String,
  private val onSelect: (String?) -> Unit
) : @Composable BoxWithConstraintsScope.() -> Unit {
  @Composable
  override fun invoke(scope: BoxWithConstraintsScope) {
    // The floor is applied before the cap, so the cap wins on narrow boxes: at 300dp the width is
    // max(95, 108) = 108dp, but at 200dp it is max(95, 72) = 95, then capped to 86dp.
    val labelWidth = maxOf(95.dp, scope.maxWidth * 0.36f).coerceAtMost(scope.maxWidth * 0.43f)
    val siteWidth = maxOf(83.dp, scope.maxWidth * 0.27f).coerceAtMost(scope.maxWidth * 0.39f)
    // Each site gets an equal slice of the total height, taken as dp; for example, 240 with 4
    // sites gives 60dp rows.
    val siteRowHeight = height.dp / sites.size.toFloat()

    Canvas(with(scope) { Modifier.matchParentSize() }) {
      val leftX = labelWidth.toPx()
      val rightX = size.width - siteWidth.toPx()
      // Both control points sit at this midpoint x, so each curve leaves the source and enters the
      // site horizontally.
      val bendX = (leftX + rightX) / 2f
      groups.forEachIndexed { index, (source, links) ->
        val sourceY = (index + 0.5f) * rowHeight.toPx()
        // With nothing selected, every curve is drawn strongly; otherwise only the selected
        // source's curves stay strong and the rest fade.
        val alpha = if (selected == null || selected == source) 0.62f else 0.08f
        // Links with zero sessions draw nothing.
        links.filter { it.sessions > 0L }.forEach { link ->
          val siteIndex = sites.indexOf(link.site)
          // Links to a site absent from sites have no row on the right and are skipped.
          if (siteIndex >= 0) {
            // Center of the site's row, matching the right-hand Rows of siteRowHeight.
            val siteY = (siteIndex + 0.5f) * siteRowHeight.toPx()
            val path = Path().apply {
              moveTo(leftX, sourceY)
              cubicTo(bendX, sourceY, bendX, siteY, rightX, siteY)
            }
            // Stroke width grows from 1dp by up to 13dp with the link's share of the largest session count.
            drawPath(
              path,
              DashboardTheme.siteColor(link.site).copy(alpha = alpha),
              style = Stroke(((link.sessions.toDouble() / maxSessions).toFloat() * 13f + 1f).dp.toPx(), cap = StrokeCap.Round)
            )
          }
        }
      }
    }

    // Leaves a 4dp gap before the curves begin, but never goes below 1dp.
    Column(Modifier.width((labelWidth - 4.dp).coerceAtLeast(1.dp))) {
      groups.forEach { (source, links) ->
        val isSelected = selected == source
        // The summed sessions appear as visible text and also as the row's accessibility state
        // description.
        val number = dashboardNumber(links.sumOf { it.sessions }, language)
        // Clicking the selected source sends null to clear the selection; clicking any other
        // source selects it.
        Column(
          Modifier
            .fillMaxWidth()
            .height(rowHeight)
            .clip(RoundedCornerShape(6.dp))
            .background(if (isSelected) DashboardTheme.cyan.copy(alpha = 0.09f) else Color.Transparent)
            .clickable(role = Role.Button) { onSelect(if (isSelected) null else source) }
            .semantics { this.selected = isSelected; stateDescription = number }
            .padding(horizontal = 5.dp),
          verticalArrangement = Arrangement.Center
        ) {
          // Limited to two lines with an ellipsis so that long names stay inside the fixed row
          // height.
          Text(
            dashboardSourceName(source, language),
            color = if (isSelected) DashboardTheme.ink else DashboardTheme.secondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 15.sp
          )
          Text(number, color = DashboardTheme.muted, fontSize = 10.sp, fontFamily = FontFamily.Monospace, maxLines = 1)
        }
      }
    }

    // Pinned to the top-right corner so its rows start at y = 0, the same origin the canvas uses
    // for siteY.
    Column(with(scope) { Modifier.align(Alignment.TopEnd) }.width((siteWidth - 3.dp).coerceAtLeast(1.dp))) {
      sites.forEach { site ->
        Row(Modifier.fillMaxWidth().height(siteRowHeight), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
          // The dot uses the same siteColor as that site's curves, tying each label to its lines.
          Box(Modifier.size(5.dp).background(DashboardTheme.siteColor(site), CircleShape))
          Text(dashboardSiteName(site, language), color = DashboardTheme.ink, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, lineHeight = 13.sp)
        }
      }
    }
  }
}
