/*
 * Gathers the downloadable resources that an entry's blocks reference, and declares a MIME map
 * keyed by file extension, byte-size constants and a shared lock object.
 */
package com.brabenor.reading

/** Collects the downloadable resources referenced by this entry's blocks, one per file name. */
fun Entry.offlineResources(): List<OfflineResource> {
    // When names repeat, the first occurrence is kept, so a block's preview or URL wins over later
    // links.
    return blocks.asSequence().flatMap { block ->
        sequence {
            // A figure preview replaces the block's own URLs; otherwise both URLs are tried, and
            // publication files are skipped.
            val preview = block.figure?.preview
            if (preview != null) {
                OfflineResource.from(preview.url)
                    ?.copy(published = preview)
                    ?.let { yield(it) }
            } else {
                OfflineResource.from(block.url)?.takeIf { !it.url.isPublicationFile() }?.let { yield(it) }
                OfflineResource.from(block.originalUrl)?.takeIf { !it.url.isPublicationFile() }?.let { yield(it) }
            }
            block.spans.forEach { span ->
                span.link
                    ?.takeUnless { it.isPublicationFile() }
                    ?.let { OfflineResource.from(it)?.let { resource -> yield(resource) } }
            }
            // Table cell links, nested as rows of cells of spans, are filtered the same way as
            // plain span links.
            block.cellSpans.forEach { row ->
                row.forEach { cell ->
                    cell.forEach { span ->
                        span.link
                            ?.takeUnless { it.isPublicationFile() }
                            ?.let { OfflineResource.from(it)?.let { resource -> yield(resource) } }
                    }
                }
            }
        }
    }
        .distinctBy { resource -> resource.name }
        .toList()
}

internal val offlineTypes = mapOf(
    "webp" to "image/webp",
    "png" to "image/png",
    "jpg" to "image/jpeg",
    "jpeg" to "image/jpeg",
    "svg" to "image/svg+xml",
    "gif" to "image/gif",
    "pdf" to "application/pdf",
    "mp4" to "video/mp4",
    "zip" to "application/zip",
    "md" to "text/plain",
    "drawio" to "application/vnd.jgraph.mxfile",
    "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
)

/**
 * All three size constants are in bytes, so 250_000_000 is 250 MB in decimal units.
 */
internal const val MAX_FILE_BYTES = 250_000_000L

internal const val REPEAT_BYTES = 25_000_000L

/**
 * A stateless object whose identity can serve as a synchronization monitor.
 */
val offlinePackFilesLock = Any()

const val WARNING_BYTES = 200_000_000L
