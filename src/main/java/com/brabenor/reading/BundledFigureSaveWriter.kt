/*
 * Exports a cached SVG drawing as a PNG file to a chosen destination, and returns true only when
 * every step succeeds.
 */
package com.brabenor.reading

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.ByteArrayOutputStream
import java.io.File

internal class BundledFigureSaveWriter(
    private val context: Context,
    private val path: String,
    private val uri: Uri,
) {
    /**
     * Any exception, including those from the error and check calls below, turns into false
     * through runCatching.
     */
    operator fun invoke(): Boolean = runCatching {
        val bytes = File(context.cacheDir, path).readBytes()
        val bitmap = renderReaderSvg(bytes, 3200) ?: error("Invalid drawing")
        try {
            val stream = ByteArrayOutputStream()
            // The whole PNG is encoded in memory before the destination is opened with truncation,
            // so a failed encode leaves the destination untouched.
            check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream))
            val outputStream = context.contentResolver.openOutputStream(uri, "wt") ?: error("Cannot open destination")
            outputStream.use { stream.writeTo(it) }
        } finally {
            // Runs on success and on failure.
            bitmap.recycle()
        }
    }.isSuccess
}
