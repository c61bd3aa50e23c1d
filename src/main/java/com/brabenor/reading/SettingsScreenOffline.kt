/*
 * Adapts the supplied offline settings composable into lazy-list item content, which draws it
 * unchanged.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SettingsScreenOffline(
    private val offlineSettings: @Composable () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        offlineSettings()
    }
}
