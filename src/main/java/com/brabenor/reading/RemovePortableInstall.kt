/*
 * Passes the installed pack's id and the locale to the store's remove call.
 */
package com.brabenor.reading

internal suspend fun removePortableInstall(
  store: PortableOffline,
  pack: InstalledPack,
  locale: String,
) = store.remove(pack.id, locale)
