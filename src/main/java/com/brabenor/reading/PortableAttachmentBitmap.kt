package com.brabenor.reading

import android.graphics.Bitmap

// Tries the stored preview image, then the published preview, then the stored block image.
internal suspend fun portableAttachmentBitmap(
  block: Block,
  store: PortableOffline,
  locale: String,
  cache: OfflineCache,
): Bitmap? {
  val preview = block.figure?.preview
  // A null from the store or a failed decode falls through to the next source.
  val local = preview?.let { store.image(it.url, locale) }?.let { bytes -> decodeSiteImage(bytes) }
  if (local != null) return local
  if (preview != null) {
    val published = loadPublishedPreview(preview, cache)
    if (published != null) return published
  }
  // Returns null only when all three sources give no image.
  return store.image(block.url, locale)?.let { bytes -> decodeSiteImage(bytes) }
}
