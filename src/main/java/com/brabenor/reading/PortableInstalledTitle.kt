/*
 * Shows an installed pack's title as plain text inside a row.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PortableInstalledTitle(pack: InstalledPack) {
  Text(pack.title)
}
