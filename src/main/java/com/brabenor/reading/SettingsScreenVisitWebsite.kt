/*
 * Row-scoped content that shows the visit-website label, translated into the given language, as
 * plain text.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SettingsScreenVisitWebsite(
    private val language: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(UiText.VISIT_WEBSITE.inLanguage(language))
    }
}
