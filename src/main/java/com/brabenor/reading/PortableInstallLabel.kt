/*
 * Labels the install action in the given locale: download when local is null (nothing installed
 * yet), otherwise update.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.PortableInstallLabel(
  local: InstalledPack?,
  locale: String,
) {
  Text((if (local == null) PortableCopy.DOWNLOAD else PortableCopy.UPDATE).text(locale))
}
