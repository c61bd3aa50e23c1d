/*
 * Draws one KPI tile from a MetricData item: a rounded card with a surface fill, an accent-tinted
 * gradient wash and a gradient border. A thin accent bar sits on top, above an icon-and-title row
 * and the large value text. The item's featured flag raises every size at once: minimum height,
 * wash strength, padding and value type.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * tileModifier heads the chain, so the caller's sizing (width, weight) applies before the tile's
 * own height floor, clipping and padding.
 */
@Composable
internal fun DashboardKpiTile(item: MetricData, tileModifier: Modifier) {
    // One shape serves both clip and border, so the fills and the outline share the same 16 dp
    // corners.
    val tileShape = RoundedCornerShape(16.dp)
    // Order matters here: clip comes before both backgrounds so the fills stay inside the corners.
    // The accent wash is drawn over the surface fill at 12% alpha when featured, otherwise 6.5%.
    // Padding comes last, so it insets only the content.
    Column(
        modifier = tileModifier
            .heightIn(min = if (item.featured) 146.dp else 126.dp)
            .clip(tileShape)
            .background(DashboardTheme.surface)
            .background(
                Brush.linearGradient(listOf(item.accent.copy(alpha = if (item.featured) .120f else .065f), Color.Transparent)),
            )
            .border(
                BorderStroke(
                    .85.dp,
                    Brush.linearGradient(listOf(item.accent.copy(alpha = .36f), DashboardTheme.line)),
                ),
                tileShape,
            )
            .testTag("dashboard-kpi-${item.tag}")
            .padding(horizontal = if (item.featured) 19.dp else 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A 27 by 2 dp bar, rounded at both ends by CircleShape and drawn at 80% alpha; with no
        // top padding on the tile, it sits flush against the upper edge.
        Box(
            Modifier
                .size(27.dp, 2.dp)
                .clip(CircleShape)
                .background(item.accent.copy(alpha = .80f)),
        )
        // Featured tiles get 17 dp vertical padding and others 14 dp, while a fixed 17 dp gap
        // separates the title row from the value.
        Column(
            modifier = Modifier.padding(vertical = if (item.featured) 17.dp else 14.dp),
            verticalArrangement = Arrangement.spacedBy(17.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // With a null contentDescription, the icon is treated as decoration; the adjacent
                // title carries the meaning.
                Icon(item.symbol.icon, contentDescription = null, Modifier.size(16.dp), tint = item.accent)
                Text(
                    item.title,
                    color = DashboardTheme.secondary,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // Featured values use 37 sp type on a 41 sp line, others 30 on 35.
            Text(
                item.value,
                color = DashboardTheme.ink,
                fontSize = if (item.featured) 37.sp else 30.sp,
                lineHeight = if (item.featured) 41.sp else 35.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
