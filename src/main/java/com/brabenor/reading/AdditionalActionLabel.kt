/*
 * Renders an action pair's label string as row text; WithEntryActionsContent wires its callback.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.AdditionalActionLabel(additionalAction: Pair<String, () -> Unit>) {
    Text(additionalAction.first)
}
