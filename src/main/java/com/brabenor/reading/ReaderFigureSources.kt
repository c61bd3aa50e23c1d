package com.brabenor.reading

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Xml
import com.caverock.androidsvg.SVG
import java.io.File
import java.io.IOException
import org.xmlpull.v1.XmlPullParser

/** The SVG markup a figure block carries itself (an inline SVG block), or null. */
fun Block.diagramSource(): String? = text.takeIf { type == "inline-svg" && it.isNotBlank() }

/** A file on the publication host, which is only fetched against its published descriptor. */
fun String.isPublicationFile(): Boolean = publicFileUrl(this) != null

/** UTF-8 text whose root element is an SVG document, with no DTD or entity declarations. */
internal fun ByteArray.isPublicSvg(): Boolean = runCatching {
    val text = decodeToString(throwOnInvalidSequence = true)
    if (text.contains("<!DOCTYPE", ignoreCase = true) || text.contains("<!ENTITY", ignoreCase = true)) return@runCatching false
    val parser = Xml.newPullParser().apply { setInput(text.reader()) }
    parser.nextTag() == XmlPullParser.START_TAG && parser.name == "svg"
}.getOrDefault(false)

/** Decodes raster image bytes, or renders them when they hold an SVG document. */
internal fun decodeSiteImage(bytes: ByteArray): Bitmap? =
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        ?: if (bytes.isPublicSvg()) svgBitmap { SVG.getFromString(bytes.decodeToString()) } else null

/** An image of the publication site, fetched and decoded; null when it cannot be had. */
internal suspend fun loadSiteImage(url: String): Bitmap? = try {
    decodeSiteImage(BookSource.fetchImage(url, 16_777_216))
} catch (_: IOException) {
    null
}

/** A figure's preview: the downloaded copy when it still matches its descriptor, else fetched. */
internal suspend fun loadPublishedPreview(preview: PublishedFile, cache: OfflineCache): Bitmap? = try {
    val stored = OfflineResource.from(preview.url)?.let { cache.localFile(it) }?.takeIf(File::isFile)
        ?.readBytes()?.takeIf(preview::matches)
    decodeSiteImage(stored ?: BookSource.fetchPublishedFile(preview))
} catch (_: IOException) {
    null
}

/** Renders SVG bytes on white at the given width, the height following the document's ratio. */
internal fun renderReaderSvg(bytes: ByteArray, width: Int): Bitmap? =
    svgBitmap(width = width) { SVG.getFromString(bytes.decodeToString()) }

/** The SVG of a figure block: its inline markup, else its downloaded SVG file. */
internal fun openSvgSnapshot(block: Block, cache: OfflineCache): ByteArray? =
    block.diagramSource()?.toByteArray()
        ?: OfflineResource.from(block.url)?.takeIf { it.mimeType == "image/svg+xml" }
            ?.let { cache.localFile(it) }?.takeIf(File::isFile)?.readBytes()
