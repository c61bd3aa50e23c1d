/*
 * Reads the named file from the app cache directory, renders it with renderReaderSvg, and returns
 * null if anything throws.
 */
package com.brabenor.reading

import android.content.Context
import android.graphics.Bitmap
import java.io.File

private suspend fun bundledFigureDisplayed(context: Context, path: String): Bitmap? =
    runCatching {
        renderReaderSvg(File(context.cacheDir, path).readBytes(), 1440)
    }.getOrNull()
