package com.brabenor.reading

import android.content.Context

import java.io.File

/** Save the block's SVG snapshot as a temporary SVG document and return its file name. */
internal suspend fun exportSvgSnapshot(block: Block, cache: OfflineCache, context: Context): String? {
    val svg = openSvgSnapshot(block, cache) ?: return null
    // Any failure creating or writing the temp file returns null, like a missing snapshot.
    return runCatching {
        File.createTempFile("reader-svg-", ".svg", context.cacheDir)
            .also { it.writeBytes(svg) }
            .name
    }.getOrNull()
}
