/*
 * Renders the offline-cache parts of the reader in Compose: a settings card and a confirm dialog
 * that show the cache size, a download row for each entry, and attachment blocks that use a local
 * copy when one exists. OfflineState is read everywhere as one shared snapshot of sizes, busy
 * flags, downloaded file names, books and download progress, while OfflineCache starts downloads
 * and maps resources to local files. An attachment goes from CachedAttachment through
 * offlinePreview or svgBitmap to a Bitmap, which BundledFigure shows inline and in a zoomable
 * dialog. That dialog can render a PNG snapshot and export it through the system document picker.
 * Local files open in other apps through a FileProvider whose authority is the package name plus
 * ".offline".
 */
package com.brabenor.reading

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.File
import java.io.IOException
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val WARNING_MB = 200L

/**
 * Formats a byte count as decimal megabytes, dividing by 1e6 rather than 1,048,576, with at most
 * one fraction digit and the number style of the language tag; for example 1,340,000 bytes gives
 * "1.3 MB" for "en".
 */
private fun displaySize(bytes: Long, language: String): String {
    val format = NumberFormat.getNumberInstance(Locale.forLanguageTag(language))
    format.maximumFractionDigits = 1
    return format.format(bytes / 1e6) + " MB"
}

/**
 * Settings card with the total cache size, a count and size of downloaded books when there are
 * any, an explanation, an error line when clearing failed, and a delete button.
 */
@Composable
fun OfflineSettings(
    state: OfflineState,
    language: String,
    onClear: () -> Unit,
) = Surface(
    shape = MaterialTheme.shapes.medium,
    color = MaterialTheme.colorScheme.surfaceContainer,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            OfflineLabel.CACHE.text(language),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            displaySize(
                state.bytes,
                language,
            ),
            style = MaterialTheme.typography.headlineMedium,
        )
        // The two key sets are joined as a set union, so an id that is a key in both books and
        // portableBooks is counted once.
        val books = (
            state.books.keys +
                state.portableBooks.keys
            ).size

        if (books > 0) {
            // Adds the bytes field of each books value to the plain numeric values of
            // portableBooks.
            val size = displaySize(
                state.books.values.sumOf { it.bytes } +
                    state.portableBooks.values.sum(),
                language,
            )

            Text(
                localized(
                    language,
                    "已下载图书 $books 本 · $size",
                    "Downloaded books: $books · $size",
                    "ダウンロード済みの書籍 $books 冊 · $size",
                    "다운로드한 책 ${books}권 · $size",
                    "หนังสือที่ดาวน์โหลด $books เล่ม · $size",
                    "Sách đã tải: $books · $size",
                    "Buku terunduh: $books · $size",
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Text(
            OfflineLabel.DETAILS.text(language),
            style = MaterialTheme.typography.bodyMedium,
        )

        if (state.failedClear) {
            Text(
                OfflineLabel.CLEAR_FAILED.text(language),
                color = MaterialTheme.colorScheme.error,
            )
        }

        // Delete is offered only when no cache work is running and the cache holds at least one
        // byte.
        OutlinedButton(
            onClick = onClear,
            enabled = !state.busy && state.bytes > 0,
        ) { Text(OfflineLabel.DELETE.text(language)) }
    }
}

/**
 * manual switches the wording: a manual delete is titled Delete with a Cancel button, otherwise
 * the title is OVER with a Keep button. While savingChoice is true, both buttons are disabled and
 * outside taps are ignored, so a choice in progress cannot be left or repeated.
 */
@Composable
fun OfflineCacheDialog(
    state: OfflineState,
    language: String,
    manual: Boolean,
    onKeep: () -> Unit,
    onDelete: () -> Unit,
) = AlertDialog(
    onDismissRequest = { if (!state.savingChoice) onKeep() },
    confirmButton = {
        Button(
            onClick = onDelete,
            enabled = !state.savingChoice,
        ) { Text(OfflineLabel.DELETE.text(language)) }
    },
    dismissButton = {
        TextButton(
            onClick = onKeep,
            enabled = !state.savingChoice,
        ) {
            Text(
                if (manual) {
                    OfflineLabel.CANCEL.text(language)
                } else {
                    OfflineLabel.KEEP.text(language)
                },
            )
        }
    },
    title = {
        Text(
            if (manual) {
                OfflineLabel.DELETE.text(language)
            } else {
                OfflineLabel.OVER.text(language)
            },
        )
    },
    text = {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                displaySize(
                    state.bytes,
                    language,
                ),
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(OfflineLabel.DETAILS.text(language))
        }
    },
)

/**
 * Shows where the article text comes from. Then, for entries with offline resources, it shows
 * exactly one of three states: downloaded, progress in numbers, or a Download or Retry button,
 * with a partial-failure note when needed.
 */
@Composable
fun OfflineDownload(
    entry: Entry,
    resources: List<OfflineResource>,
    cache: OfflineCache,
    state: OfflineState,
    language: String,
    source: ArticleBodySource?,
) {
    // A null source shows nothing, and the three local sources share one message.
    when (source) {
        null -> Unit
        ArticleBodySource.Installed,
        ArticleBodySource.Cached,
        ArticleBodySource.Bundled,
        -> Text(
            localized(
                language,
                "正文可离线阅读",
                "Text available offline",
                "本文はオフラインで閲覧できます",
                "본문을 오프라인에서 읽을 수 있습니다",
                "อ่านเนื้อหาแบบออฟไลน์ได้",
                "Có thể đọc nội dung ngoại tuyến",
                "Teks tersedia luring",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        ArticleBodySource.Online -> Text(
            localized(
                language,
                "正文来自官网 · 尚未保存到本机",
                "Text from the website · not saved on this device",
                "サイトの本文 · 未保存",
                "웹사이트 본문 · 기기에 저장되지 않음",
                "เนื้อหาจากเว็บไซต์ · ยังไม่ได้บันทึก",
                "Nội dung từ website · chưa lưu trên thiết bị",
                "Teks dari situs · belum tersimpan di perangkat",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        ArticleBodySource.Unavailable -> Text(
            localized(
                language,
                "仅有目录与摘要",
                "Catalog and summary only",
                "目次と概要のみ",
                "목록과 요약만 있음",
                "มีเฉพาะรายการและบทสรุป",
                "Chỉ có danh mục và tóm tắt",
                "Hanya katalog dan ringkasan",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    // Entries without resources stop after the source line, so no download controls appear.
    if (resources.isEmpty()) return

    // Complete only when every resource name is among the downloaded file names; the early return
    // above keeps this from being true for an empty list.
    val complete = resources.all {
        it.name in state.files
    }

    // Locale "en" and id "42" give "en:42". The progress check, the failure check and the download
    // call all use this key, so progress or failure recorded for another entry is not shown here.
    val id = "${entry.locale}:${entry.id}"
    // The progress pair is shown as first/second, and only while the latest result id is this
    // entry's.
    val progress = state.progress?.takeIf {
        state.resultId == id
    }
    // Failure shows only once work has stopped, the result belongs to this entry, some files
    // failed and a resource is still missing. A later complete download therefore hides the error
    // even if the failed count stays above zero.
    val failed = !state.busy &&
        state.resultId == id &&
        state.failedFiles > 0 &&
        !complete

    Column(
        Modifier.padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Order matters: a complete entry shows as downloaded even while progress for it is still
        // set.
        if (complete) {
            Text(
                OfflineLabel.DOWNLOADED.text(language),
                color = MaterialTheme.colorScheme.primary,
            )
        } else if (progress != null) {
            Text(
                OfflineLabel.DOWNLOADING.text(language) +
                    " ${progress.first}/${progress.second}",
            )
        } else {
            // Any running download disables the button for every entry, not only for this one.
            OutlinedButton(
                onClick = { cache.download(id, resources) },
                enabled = !state.busy,
            ) {
                Text(
                    if (failed) {
                        OfflineLabel.RETRY.text(language)
                    } else {
                        OfflineLabel.DOWNLOAD.text(language)
                    },
                )
            }
        }

        if (failed) {
            Text(
                OfflineLabel.PARTIAL.text(language),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Opens a reader link from its offline copy. It returns false when the URL does not map to an
 * OfflineResource, its name is not in state.files, or the local file is missing. Otherwise it
 * returns true, even when no app could open the file and only a toast was shown.
 */
fun openCachedReaderResource(
    context: Context,
    url: String,
    cache: OfflineCache,
    state: OfflineState,
    language: String,
): Boolean {
    val resource = OfflineResource.from(url) ?: return false
    val file = cache.localFile(resource)

    if (resource.name !in state.files || !file.isFile) return false

    // The read-grant flag below lets the receiving app read this content URI through the
    // FileProvider.
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.offline",
        file,
    )

    try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, resource.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(
            context,
            OfflineLabel.NO_VIEWER.text(language),
            Toast.LENGTH_SHORT,
        ).show()
    }

    return true
}

/**
 * Renders one reader block as an attachment. Inline SVG is drawn from the block text. Other blocks
 * look up their resource in the cache; uncached images may still show a preview drawn from
 * diagramSource(), and everything else falls back to ReaderAttachment.
 */
@Composable
fun CachedAttachment(
    block: Block,
    cache: OfflineCache,
    state: OfflineState,
    language: String,
    bookId: String? = null,
) {
    if (block.type == "inline-svg") {
        val svg = block.text

        // Rasterizes on the IO dispatcher and starts again only when the SVG text changes; the
        // value stays null until done or when parsing fails.
        val bitmap by produceState<Bitmap?>(null, svg) {
            value = withContext(Dispatchers.IO) {
                svgBitmap { SVG.getFromString(block.text) }
            }
        }

        val description = block.description.ifBlank {
            BookText.DIAGRAM.inLanguage(language)
        }

        // With no bitmap yet, or after a failed render, only the description text shows. A block
        // with its own description gets the enlargeable figure with itself as the vector source; a
        // block without one gets a plain image.
        val image = bitmap
        if (image == null) {
            Text(description, style = MaterialTheme.typography.bodyMedium)
        } else if (block.description.isNotBlank()) {
            BundledFigure(image, description, language, block, cache)
        } else {
            OfflineFigure(image, description)
        }

        return
    }

    val context = LocalContext.current
    val url = block.url

    // Parsing the URL is remembered per URL, so recompositions do not parse it again.
    val resource = remember(url) {
        OfflineResource.from(block.url)
    }
    val file = resource?.let {
        cache.localFile(it, bookId)
    }

    // Without bookId the resource counts as cached when its name is in state.files, and the disk
    // is not checked. With a bookId such as "x", it counts only if "x" is a key of state.books and
    // the file exists on disk.
    val cached = resource != null && (
        if (bookId == null) resource.name in state.files
        else bookId in state.books && file?.isFile == true
    )

    // The null checks repeat what cached already implies, because Kotlin does not smart-cast
    // through a Boolean val; they make resource and file non-null below.
    if (!cached || resource == null || file == null) {
        if (block.type == "image") {
            // Keyed on url and block.figure, so the preview is rendered again when either changes.
            val preview by produceState<Bitmap?>(
                null,
                url,
                block.figure,
            ) {
                value = withContext(Dispatchers.IO) {
                    block.diagramSource()?.let { source ->
                        svgBitmap { SVG.getFromString(source) }
                    }
                }
            }

            val image = preview
            if (image != null) {
                BundledFigure(
                    image,
                    block.text.ifBlank {
                        BookText.DIAGRAM.inLanguage(language)
                    },
                    language,
                    block.takeIf { it.diagramSource() != null },
                    cache,
                )
                return
            }
        }

        ReaderAttachment(block, language)
        return
    }

    // Decoding runs off the main thread. A null result, from a non-image type or a failed decode,
    // leaves only the caption and the open button.
    val bitmap by produceState<Bitmap?>(null, file) {
        value = withContext(Dispatchers.IO) {
            offlinePreview(file, resource, bookId)
        }
    }

    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        bitmap?.let {
            BundledFigure(
                it,
                block.text.ifBlank {
                    BookText.DIAGRAM.inLanguage(language)
                },
                language,
                block.takeIf { block -> block.diagramSource() != null },
                cache,
            )
        }
        // Without a caption, the MIME type is shown so the button still has a label.
        Text(
            block.text.ifBlank { resource.mimeType },
            style = MaterialTheme.typography.bodyMedium,
        )
        // Uses the same FileProvider and read-grant pattern as openCachedReaderResource, with a
        // toast when no app handles the type.
        OutlinedButton(
            onClick = {
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.offline",
                    file,
                )

                try {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, resource.mimeType)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                    )
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        OfflineLabel.NO_VIEWER.text(language),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            },
        ) {
            Text(OfflineLabel.OPEN_LOCAL.text(language))
        }
    }
}

/**
 * Turns a cached file into a preview bitmap. Raster images are downsampled by powers of two, SVG
 * files of at most 4,000,000 bytes go through svgBitmap, and any other file gives null. SVG also
 * enters the first branch, because its type starts with "image/"; BitmapFactory reports no size
 * for it, so it falls through to the vector branch.
 */
internal fun offlinePreview(
    file: File,
    resource: OfflineResource,
    bookId: String?,
): Bitmap? {
    if (resource.mimeType.startsWith("image/")) {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        // Reads only the header into options, so no pixel memory is allocated for this pass.
        BitmapFactory.decodeFile(file.absolutePath, options)
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Halve the sample size until the longest side fits in 1440 px.
            var sample = 1
            // For a 4000 x 3000 image, integer division gives 4000 at sample 1 and 2000 at sample
            // 2, both above the limit, then 1000 at sample 4, so it decodes at about 1000 x 750.
            while (
                maxOf(options.outWidth, options.outHeight) / sample > 1440
            ) sample *= 2

            return BitmapFactory.decodeFile(
                file.absolutePath,
                BitmapFactory.Options().apply { inSampleSize = sample },
            )
        }
    }

    return if (resource.mimeType == "image/svg+xml" && file.length() <= 4_000_000) {
        svgBitmap {
            // For the book id "blockchain", the file is read whole as text so the orient rewrite
            // can run before parsing; other books stream the file straight into the parser.
            if (bookId == "blockchain") {
                val text = file.readText()
                // Without marker-start, auto-start-reverse is rewritten to plain auto.
                SVG.getFromString(
                    if ("marker-start" !in text) {
                        text.replace(
                            "orient=\"auto-start-reverse\"",
                            "orient=\"auto\"",
                        )
                    } else {
                        text
                    },
                )!!
            } else {
                file.inputStream().use(SVG::getFromInputStream)
            }
        }
    } else {
        null
    }
}

/**
 * Shows a figure inline with an enlarge action and, once expanded, a large dialog with pinch zoom
 * and pan. When both vector and cache are given, the vector's diagram source is rendered once into
 * a PNG in the cache directory. The dialog shows that PNG and offers saving a copy through
 * CreateDocument. close() deletes the snapshot and resets zoom, pan and flags.
 */
@Composable
fun BundledFigure(
    bitmap: Bitmap,
    description: String,
    language: String,
    vector: Block? = null,
    cache: OfflineCache? = null,
) {
    // Not keyed, so the open state is kept across configuration changes even if the figure key
    // changes.
    var expanded by rememberSaveable {
        mutableStateOf(false)
    }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Saved dialog state is keyed by a digest of the figure's source.
    val key = remember(vector, bitmap) {
        // The digest uses the diagram source first, then the block text, then the description; a
        // change in that input changes the key and resets the saved values below.
        val text = vector?.diagramSource() ?: vector?.text ?: description
        "figure-" + readerDigest(text.toByteArray())
    }

    var snapshotPath by rememberSaveable(key) {
        mutableStateOf<String?>(null)
    }
    var attempted by rememberSaveable(key) {
        mutableStateOf(false)
    }
    var pendingPath by rememberSaveable(key) {
        mutableStateOf<String?>(null)
    }
    var scale by rememberSaveable(key) {
        mutableFloatStateOf(1f)
    }
    var x by rememberSaveable(key) {
        mutableFloatStateOf(0f)
    }
    var y by rememberSaveable(key) {
        mutableFloatStateOf(0f)
    }
    // These two use plain remember, so unlike the saveable values they reset to false when the
    // activity is recreated.
    var exportError by remember {
        mutableStateOf(false)
    }
    var saving by remember {
        mutableStateOf(false)
    }

    // Because attempted goes back to false here, the next time the dialog opens it renders a fresh
    // snapshot.
    fun close() {
        expanded = false
        snapshotPath?.let { File(context.cacheDir, it).delete() }
        snapshotPath = null
        attempted = false
        exportError = false
        scale = 1f
        x = 0f
        y = 0f
    }

    // pendingPath is saveable, so the picker's result can still find the snapshot after the
    // activity is recreated. It is cleared before the null check, so a cancelled picker (null uri)
    // also ends the pending state that blocks dismissal.
    val save = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("image/png"),
    ) { uri ->
        val path = pendingPath
        pendingPath = null

        if (uri == null || path == null) return@rememberLauncherForActivityResult

        scope.launch {
            saving = true

            val result = withContext(Dispatchers.IO) {
                // runCatching turns any failure, including a null output stream hitting the !!,
                // into a failed result, which exportError reports.
                runCatching {
                    File(
                        context.cacheDir,
                        path,
                    ).inputStream().use { input ->
                        context.contentResolver.openOutputStream(uri)!!
                            .use { output ->
                                input.copyTo(output)
                            }
                    }
                }
            }

            exportError = result.isFailure
            saving = false
        }
    }

    // The inline image and the text button both only set expanded; all dialog work happens below.
    OfflineFigure(
        bitmap,
        description,
        Modifier.clickable(
            onClickLabel = UiText.ENLARGE_DIAGRAM.inLanguage(language),
        ) { expanded = true },
    )
    TextButton(onClick = { expanded = true }) {
        Text(UiText.ENLARGE_DIAGRAM.inLanguage(language))
    }

    // Everything below is composed only while expanded, so leaving the dialog cancels a snapshot
    // render still in progress.
    if (!expanded) return

    // Renders the vector source once per figure into a PNG in the cache directory.
    LaunchedEffect(key) {
        // attempted becomes true even when rendering yields null, so a failed render is not
        // retried until close() resets it. If the effect is cancelled before that line, attempted
        // stays false and the next opening tries again.
        if (vector != null && cache != null && !attempted) {
            snapshotPath = withContext(Dispatchers.IO) {
                val svg = vector.diagramSource() ?: return@withContext null
                val image = svgBitmap { SVG.getFromString(svg) } ?: return@withContext null
                // The name is a digest of the SVG itself, so figures with the same source write to
                // the same file name.
                val name = "snapshot-${readerDigest(svg.toByteArray())}.png"
                File(context.cacheDir, name).outputStream().use {
                    image.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                name
            }
            attempted = true
        }
    }

    // Shows the snapshot decoded from disk when there is one, else the inline bitmap; a failed
    // decode also falls back to the inline bitmap.
    val displayed by produceState(bitmap, snapshotPath, bitmap) {
        val path = snapshotPath
        value = if (path == null) {
            bitmap
        } else {
            withContext(Dispatchers.IO) {
                BitmapFactory.decodeFile(File(context.cacheDir, path).absolutePath)
            } ?: bitmap
        }
    }

    // Outside taps are ignored while a save runs or the document picker is waiting on pendingPath,
    // so the snapshot is not deleted during an export.
    Dialog(
        onDismissRequest = {
            if (!saving && pendingPath == null) close()
        },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            Modifier
                .fillMaxWidth(0.96f)
                .fillMaxHeight(0.88f),
            shape = MaterialTheme.shapes.large,
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .clipToBounds()
                        .pointerInput(Unit) {
                            // Zoom multiplies and pan adds, with no bounds: two pinches of 1.5
                            // give a scale of 2.25.
                            detectTransformGestures { _, pan, zoom, _ ->
                                scale *= zoom
                                x += pan.x
                                y += pan.y
                            }
                        },
                ) {
                    Image(
                        displayed.asImageBitmap(),
                        description,
                        Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // graphicsLayer applies the transform at draw time, so zooming and
                                // panning do not relayout the Box; clipToBounds keeps the enlarged
                                // image inside it.
                                scaleX = scale
                                scaleY = scale
                                translationX = x
                                translationY = y
                            },
                        contentScale = ContentScale.Fit,
                    )
                }

                if (exportError) {
                    Text(
                        localized(
                            language,
                            "保存失败",
                            "Could not save",
                            "保存できませんでした",
                            "저장하지 못했습니다",
                            "บันทึกไม่สำเร็จ",
                            "Không thể lưu",
                            "Gagal menyimpan",
                        ),
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    val path = snapshotPath
                    // Save appears only when a vector was given and its snapshot rendered and was
                    // written, because only then is there a PNG file to copy.
                    if (vector != null && attempted && path != null) {
                        TextButton(
                            onClick = {
                                pendingPath = path
                                save.launch("$description.png")
                            },
                            enabled = !saving,
                        ) {
                            Text(
                                localized(
                                    language,
                                    "保存图片",
                                    "Save image",
                                    "画像を保存",
                                    "이미지 저장",
                                    "บันทึกรูปภาพ",
                                    "Lưu ảnh",
                                    "Simpan gambar",
                                ),
                            )
                        }
                    }
                    // Close is disabled only while saving, so unlike an outside tap it still works
                    // while the picker result is pending.
                    TextButton(
                        onClick = { close() },
                        enabled = !saving,
                    ) {
                        Text(
                            localized(
                                language,
                                "关闭",
                                "Close",
                                "閉じる",
                                "닫기",
                                "ปิด",
                                "Đóng",
                                "Tutup",
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Clamps the layout aspect ratio to 0.5 to 3: a 100 x 400 bitmap (0.25) gets a 0.5 box and a 1000
 * x 200 bitmap (5) gets a 3 box. Height is capped at 420 dp, and Fit letterboxes the image inside
 * the box.
 */
@Composable
private fun OfflineFigure(
    bitmap: Bitmap,
    description: String,
    modifier: Modifier = Modifier,
) {
    Image(
        bitmap.asImageBitmap(),
        description,
        modifier
            .fillMaxWidth()
            .heightIn(max = 420.dp)
            .aspectRatio(
                (bitmap.width.toFloat() / bitmap.height).coerceIn(0.5f, 3f),
            ),
        contentScale = ContentScale.Fit,
    )
}

/**
 * Loads an SVG through the given lambda and draws it over a solid canvas colour, white by default,
 * into a new ARGB bitmap. Parse and IO failures give null; other exceptions propagate to the
 * caller.
 */
fun svgBitmap(
    canvasColor: Int = Color.WHITE,
    width: Int = 1440,
    load: () -> SVG,
): Bitmap? = try {
    val svg = load()
    // A NaN, infinite, zero or negative document ratio is treated as unknown.
    val ratio = svg.documentAspectRatio.takeIf { it.isFinite() && it > 0f }
    // Width is 1440 px unless given, and height follows the document ratio, clamped to 280..1920
    // at 1440 px. A ratio of 2 gives 720, 0.5 gives 2880 clamped to 1920, 10 gives 144 raised to
    // 280, and an unknown ratio uses 1.5 for 960.
    val bitmap = Bitmap.createBitmap(
        width,
        (width / (ratio ?: 1.5f)).toInt().coerceIn(width * 7 / 36, width * 4 / 3),
        Bitmap.Config.ARGB_8888,
    )
    // The colour fill comes before rendering because a new ARGB_8888 bitmap starts fully
    // transparent.
    val canvas = Canvas(bitmap)
    canvas.drawColor(canvasColor)
    svg.renderToCanvas(canvas)
    bitmap
} catch (_: SVGParseException) {
    null
} catch (_: IOException) {
    null
}

/** An attachment with no local copy or preview: its caption, else its file name. */
@Composable
internal fun ReaderAttachment(block: Block, language: String) {
    // The caption comes first; without one, images show the localized diagram word and other
    // blocks show the last URL path segment, so ".../files/map.pdf" gives "map.pdf".
    Text(
        block.text.ifBlank {
            if (block.type == "image") BookText.DIAGRAM.inLanguage(language) else block.url.substringAfterLast('/')
        },
        style = MaterialTheme.typography.bodyMedium,
    )
}
