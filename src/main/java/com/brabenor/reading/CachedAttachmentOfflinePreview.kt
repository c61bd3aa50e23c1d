/*
 * Bundles a file, an offline resource and a book id so that one call to offlinePreview yields a
 * bitmap or null.
 */
package com.brabenor.reading

import android.graphics.Bitmap

import java.io.File

private class CachedAttachmentOfflinePreview(
    private val file: File,
    private val resource: OfflineResource,
    private val bookId: String,
) {
    operator fun invoke(): Bitmap? = offlinePreview(file, resource, bookId)
}
