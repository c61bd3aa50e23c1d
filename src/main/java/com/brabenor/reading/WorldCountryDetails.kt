/*
 * Renders a rounded, cyan-tinted detail card for one map row: its localized name, one line per
 * entry in the row's values with a site label and formatted count, and a muted footnote chosen
 * from how the row's feature is located.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Passes only the row's id to the selection callback, not the whole row.
 */
private fun selectRowId(onSelect: (String) -> Unit, row: MapRow) {
    onSelect(row.id)
}

@Composable
internal fun WorldCountryDetails(
    row: MapRow, locale: Locale, language: String
) {
    val shape = RoundedCornerShape(12.dp)
    // Padding comes after background and border, so it insets the content inside the outline; fill
    // and border share one shape so their corners match.
    val modifier = Modifier
        .fillMaxWidth()
        .testTag("dashboard-world-country-detail")
        .background(DashboardTheme.cyan.copy(alpha = 0.07f), shape)
        .border(1.dp, DashboardTheme.cyan.copy(alpha = 0.27f), shape)
        .padding(12.dp)

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)){

        Text(
            text = row.displayName(locale, language),
            color = DashboardTheme.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp
        )

        // Rows follow the map's own iteration order; keys are ignored.
        row.values.values.forEach{value->Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = value.siteName.ifEmpty { MapCopy.ActiveUsers.text(language)},
                modifier = Modifier.weight(1f),
                color = DashboardTheme.ink,
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
            Text(
                text = dashboardNumber(value.count, language),
                color = DashboardTheme.ink,
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        }
        }
        Text(
            text = (when{
                row.feature?.representative == true -> MapCopy.Representative
                row.feature?.point!= null -> MapCopy.Aggregate
                else -> MapCopy.NoLocation
            }).text(language),
            color = DashboardTheme.muted,
            fontSize = 10.sp,
            lineHeight = 14.sp
        )
    }
}
