/*
 * Shows the delete caption from PortableCopy in the given locale, drawn in the current Material
 * theme's error color rather than the default text color.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PortableDeleteLabel(locale: String) {
  Text(PortableCopy.DELETE.text(locale), color = MaterialTheme.colorScheme.error)
}
