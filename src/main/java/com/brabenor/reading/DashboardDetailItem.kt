/*
 * Draws the header of a dashboard detail view as one lazy-list item: a small centered bar, a bold
 * title, a close button and then a divider. The labels choose the title from the detail's two text
 * fields. The item holds no state, and closing is left to the caller's onClose callback.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The invoke operator extends LazyItemScope, so it can only be called from inside a lazy list item
 * block.
 */
internal class DashboardDetailItem(
    private val labels: DashboardLabels,
    private val detail: DashboardDetail,
    private val onClose: () -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // A 30 by 3 dp rounded bar in the line color; align comes from the Column scope and
            // centers it horizontally.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(width = 30.dp, height = 3.dp)
                    .background(DashboardTheme.line, CircleShape),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                val title = labels.t(detail.zh, detail.en)
                // weight(1f) gives the title all the width the button leaves, so long titles wrap
                // instead of pushing the button out. heading() marks the text as a heading for
                // accessibility services.
                Text(
                    title,
                    color = DashboardTheme.ink,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 27.sp,
                    modifier = Modifier.weight(1f).semantics { heading() },
                )
                // The third argument is a fixed string that stays the same in every language,
                // unlike the localized description before it.
                DashboardHudButton(
                    Icons.Default.Close,
                    labels.t("关闭", "Close"),
                    "dashboard-detail-close",
                    onClick = onClose,
                )
            }
            DashboardDivider()
        }
    }
}
