/*
 * Adapts a parameterless composable into lazy-list item content, drawing the supplied update
 * settings as the item.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsScreenAppUpdate(
    private val appUpdateSettings: @Composable () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        appUpdateSettings()
    }
}
