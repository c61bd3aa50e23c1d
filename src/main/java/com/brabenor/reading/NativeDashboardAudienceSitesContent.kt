/*
 * Draws, inside an existing column, one rounded card per site that has device data. Each card
 * shows the site name, a stacked device bar in that site's colour, and a label-and-count row for
 * each device entry.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.NativeDashboardAudienceSitesContent(data: DashboardReport, labels: DashboardLabels) {
    // Sites whose device list is null or empty are dropped here, so every card drawn below has at
    // least one device row.
    val sites = data.sites.filter { !it.devices.isNullOrEmpty() }
    // No early return is needed here. When the filtered list is empty, the loop below draws
    // nothing and only the empty placeholder appears.
    if (sites.isEmpty()) DashboardEmpty(labels)
    sites.forEach { site ->
        val devices = site.devices.orEmpty()
        Column(
            Modifier.fillMaxWidth().background(DashboardTheme.background, RoundedCornerShape(9.dp)).padding(10.dp),
            Arrangement.spacedBy(8.dp)
        ) {
            Text(dashboardSiteName(site.id, labels.language), color = DashboardTheme.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The bar colour comes from the site id, so the same site keeps the same colour
            // wherever siteColor is used.
            DashboardDeviceStack(devices, DashboardTheme.siteColor(site.id))
            for (row in devices) {
                Row(verticalAlignment = Alignment.Top) {
                    // weight(1f) gives the label all the leftover width, which pushes the
                    // monospaced count to the right edge so digits line up across rows.
                    Text(labels.device(row.label), modifier = Modifier.weight(1f), color = DashboardTheme.ink, fontSize = 12.sp)
                    Text(labels.number(row.value), color = DashboardTheme.ink, fontFamily = FontFamily.Monospace, fontSize = 12.sp)
                }
            }
        }
    }
}
