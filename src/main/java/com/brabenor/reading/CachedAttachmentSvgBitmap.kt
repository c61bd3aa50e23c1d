/*
 * Parses a block's SVG text with AndroidSVG and turns it into a bitmap through svgBitmap,
 * returning null above the length limit.
 */
package com.brabenor.reading

import android.graphics.Bitmap

import com.caverock.androidsvg.SVG

private class CachedAttachmentSvgBitmap(
    private val block: Block,
) {
    // Oversized SVG text is not rendered.
    operator fun invoke(): Bitmap? = if (block.text.length <= 4_000_000) {
        svgBitmap { SVG.getFromString(block.text) }
    } else {
        null
    }
}
