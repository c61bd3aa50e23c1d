/*
 * Adapts offline settings to Compose state by reading the offline and language values on each
 * recomposition. It passes a clear callback that only sets manualClear to true.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun OfflineSettingsContent(
    manualClear: MutableState<Boolean>,
    offline: State<OfflineState>,
    language: MutableState<String>
) { val onClear = remember(manualClear) { { manualClear.value = true } }; OfflineSettings(offline.value, language.value, onClear) }
