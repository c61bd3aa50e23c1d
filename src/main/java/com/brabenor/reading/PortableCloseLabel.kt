/*
 * Shows the close caption from PortableCopy in the given locale, as a child of a row.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PortableCloseLabel(locale: String) {
  Text(PortableCopy.CLOSE.text(locale))
}
