/*
 * Draws a two-level treemap of content tiles weighted by views, followed by a list of the three
 * most-viewed tiles. Tiles with positive views are sorted and grouped by site. nestDashboardTiles
 * first lays out one summary tile per site inside the box, then lays out each site's own tiles
 * again inside that site's rectangle. Both layouts are remembered against the tile list and the
 * box size. Taps on list rows, and on treemap tiles through DashboardTreemapTile, report the
 * chosen tile through select.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only these sites get a summary tile, so tiles from any other site never reach the treemap but
 * can still show in the top-three list; the list order only breaks ties, because the later stable
 * sort by views keeps it.
 */
private val visualSiteOrder = listOf("asset", "union", "personal")

@Composable
internal fun DashboardTreemap(
    tiles: List<DashboardContentTile>,
    label: String,
    language: String,
    select: (DashboardContentTile) -> Unit,
) {
    // Tiles with zero or negative views are dropped; if none remain, the whole composable, label
    // included, emits nothing.
    val values = remember(tiles) { tiles.filter { it.views > 0 }.sortedByDescending { it.views } }
    if (values.isEmpty()) return
    // Because values is already sorted, each site's group keeps descending view order.
    val bySite = remember(values) { values.groupBy { it.site } }
    Column(
        Modifier.fillMaxWidth().testTag("dashboard-treemap").semantics {
            contentDescription = label
        },
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        BoxWithConstraints(
            Modifier.fillMaxWidth().height(236.dp)
                .background(DashboardTheme.background.copy(alpha = 0.55f), RoundedCornerShape(10.dp)),
        ) {
            // The layout rectangle is in dp values, matching the later .dp offsets and sizes, and
            // it is recomputed when the box is resized.
            val placedSites = remember(values, maxWidth, maxHeight) {
                nestDashboardTiles(
                    // One summary tile per known site, in the fixed site order
                    visualSiteOrder
                        .mapNotNull { site ->
                            bySite[site]?.let { group ->
                                DashboardContentTile(
                                    site = site,
                                    title = "",
                                    section = "",
                                    views = group.sumOf { it.views },
                                )
                            }
                        }
                        .sortedByDescending { it.views },
                    Rect(0f, 0f, maxWidth.value, maxHeight.value),
                )
            }
            // Each entry pairs a site's summary tile with its rectangle.
            placedSites.forEach { (siteTile, group) ->
                val width = (group.right - group.left - 4f).coerceAtLeast(0f)
                val height = (group.bottom - group.top - 4f).coerceAtLeast(0f)
                // A 21-unit site-name header appears only when several sites share the box and the
                // group is taller than 26; a single site gets neither frame nor header.
                val header = if (placedSites.size > 1 && height > 26f) {
                    21f
                } else {
                    0f
                }
                // Groups with no room left for tiles below the header are skipped.
                if (width <= 0f || height <= header) return@forEach
                val color = DashboardTheme.siteColor(siteTile.site)
                if (placedSites.size > 1) {
                    // The frame starts 1 unit inside the group and is 2 units larger than the
                    // content, so it surrounds the inner tiles with a 1-unit margin.
                    Box(
                        Modifier.offset((group.left + 1f).dp, (group.top + 1f).dp)
                            .size((width + 2f).dp, (height + 2f).dp)
                            .clip(RoundedCornerShape(8.dp))
                            .border(1.dp, color.copy(alpha = 0.36f), RoundedCornerShape(8.dp)),
                    ) {
                        if (header > 0f) {
                            Text(
                                dashboardSiteName(siteTile.site, language),
                                Modifier.padding(start = 5.dp, top = 3.dp),
                                color = color,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                            )
                        }
                    }
                }
                // Inner tiles sit below the header; for a group with top 0 and content height 96
                // plus a 21 header, the inner area spans top 23 to bottom 98, which is 75 high.
                val inner = Rect(
                    left = group.left + 2f,
                    top = group.top + 2f + header,
                    right = group.left + 2f + width,
                    bottom = group.top + 2f + height,
                )
                // The key always exists because summary tiles are built only from sites present in
                // bySite.
                nestDashboardTiles(bySite.getValue(siteTile.site), inner).forEach { (tile, area) ->
                    DashboardTreemapTile(tile, area, language, select)
                }
            }
        }
        // These are the top three across all sites, since values is sorted by views before
        // grouping.
        values.take(3).forEach { tile ->
            val color = DashboardTheme.siteColor(tile.site)
            // The row keeps a 44 dp minimum touch height, and its test tag combines site and
            // section.
            Row(
                Modifier.fillMaxWidth().heightIn(min = 44.dp)
                    .testTag("dashboard-treemap-section-${tile.site}/${tile.section}")
                    .clickable(role = Role.Button) { select(tile) }
                    .padding(vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A thin bar in the site's color marks which site the row belongs to.
                Box(
                    Modifier.size(3.dp, 26.dp)
                        .background(color, RoundedCornerShape(2.dp)),
                )
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text(
                        tile.title,
                        color = DashboardTheme.ink,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Text(
                        dashboardSiteName(tile.site, language),
                        color = DashboardTheme.muted,
                        fontSize = 10.sp,
                    )
                }
                // The view count is formatted for the given language and drawn in the site color.
                Text(
                    dashboardNumber(tile.views, language),
                    color = color,
                    fontSize = 14.sp,
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "↗",
                    color = DashboardTheme.muted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
