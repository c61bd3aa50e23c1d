/*
 * Renders one clickable site tile for the dashboard world map, taking its accent colour from the
 * site id and its number from the report. The caller owns the selection and expansion state:
 * `selected` and `expanded` change only the tint, border, semantics and text line limits. A click
 * only passes the site id up through `onSiteClick`.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Site card of the dashboard world map: a tinted, bordered box with a count of
// playable rows, the site name and its domain.
@Composable
internal fun WorldSiteCard(
    site: DashboardMapSite,
    report: MapReport,
    selected: Boolean,
    expanded: Boolean,
    language: String,
    modifier: Modifier,
    onSiteClick: (String) -> Unit,
) {
    // This one colour feeds the gradient, the border, the dot and the count text, so they all
    // match for a site.
    val color = DashboardTheme.siteColor(site.id)
    // The same shape goes to both `clip` and `border`, so the outline follows the clipped corners.
    val shape = RoundedCornerShape(13.dp)
    // Counts only playable rows where hasPositiveValue holds for this site. It is recomputed only
    // when the report or the site id changes, so a change of language alone does not trigger a
    // recount.
    val count = remember(report, site.id) { report.playable.count { it.hasPositiveValue(site.id) } }
    // Modifier order matters here: `clip` before `background` keeps the gradient inside the
    // rounded corners, and `clickable` before `padding` makes the whole card, including its 11.dp
    // inset, the touch target. Selection raises the gradient alpha from 0.06 to 0.14 and the
    // border alpha from 0.23 to 0.75.
    Column(
        modifier
            .heightIn(min = 112.dp)
            .clip(shape)
            .background(Brush.linearGradient(listOf(color.copy(alpha = if (selected) 0.14f else 0.06f), DashboardTheme.background.copy(alpha = 0.35f))))
            .border(1.dp, color.copy(alpha = if (selected) 0.75f else 0.23f), shape)
            .testTag("dashboard-world-site-${site.id}")
            .semantics { this.selected = selected }
            .clickable(role = Role.Button) { onSiteClick(site.id) }
            .padding(11.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
            Box(Modifier.size(5.dp).background(color, CircleShape))
            // A collapsed card shows at most two lines of the name, ending in an ellipsis. An
            // expanded card lifts the limit.
            Text(site.name, color = DashboardTheme.secondary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, lineHeight = 14.sp, maxLines = if (expanded) Int.MAX_VALUE else 2, overflow = TextOverflow.Ellipsis)
        }
        // The count is widened to Long for `dashboardNumber`, which formats it for the given
        // language.
        Text(dashboardNumber(count.toLong(), language), color = color, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, lineHeight = 25.sp)
        Text(MapCopy.LocatedRegions.text(language), color = DashboardTheme.secondary, fontSize = 10.sp, lineHeight = 14.sp)
        // The domain stays on a single ellipsized line unless the card is expanded.
        Text(site.domain, color = DashboardTheme.muted, fontSize = 10.sp, lineHeight = 14.sp, maxLines = if (expanded) Int.MAX_VALUE else 1, overflow = TextOverflow.Ellipsis)
    }
}
