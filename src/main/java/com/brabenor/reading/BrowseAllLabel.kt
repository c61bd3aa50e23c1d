/*
 * Shows the localized "all" text from UiText as a Text inside a row.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.BrowseAllLabel(language: String) { Text(UiText.ALL.inLanguage(language)) }
