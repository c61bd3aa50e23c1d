/*
 * Loads a block's image from its URL, but returns null when that URL matches the block's figure
 * preview URL.
 */
package com.brabenor.reading

import android.graphics.Bitmap

private class CachedAttachmentSiteImage(
    private val block: Block,
) {
    suspend operator fun invoke(): Bitmap? {
        val preview = block.figure?.preview
        return if (preview != null && block.url == preview.url) {
            null
        } else {
            loadSiteImage(block.url)
        }
    }
}
