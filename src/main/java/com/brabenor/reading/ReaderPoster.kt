/*
 * Renders a sharing poster: a wrapped title above a QR code of a reader web URL, drawn into one
 * bitmap and shown in a dialog that can save it as a PNG. readerPosterBitmap builds the image
 * synchronously. ReaderPoster builds it once per title and URL, keeps the result in composition,
 * and passes it to a document-creation launcher whose callback writes the PNG on the IO
 * dispatcher. A failed build or save shows a localized message under the preview, and the save
 * button appears only when a bitmap exists.
 */
package com.brabenor.reading

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picks the dialog title for the given language through localized, passing one translation per
 * supported language.
 */
fun readerPosterLabel(language: String): String = localized(
    language,
    "生成分享海报",
    "Create sharing poster",
    "共有ポスターを作成",
    "공유 포스터 만들기",
    "สร้างโปสเตอร์สำหรับแชร์",
    "Tạo ảnh chia sẻ",
    "Buat poster berbagi"
)

@Throws(WriterException::class)
fun readerPosterBitmap(title: String, url: String): Bitmap {
    // A URL that is not a web URL fails here with IllegalArgumentException, which the composable's
    // runCatching turns into a null poster.
    require(isReaderWebUrl(url))
    val matrix = QRCodeWriter().encode(
        url,
        BarcodeFormat.QR_CODE,
        480,
        480,
        mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
    )
    val qrPixels = IntArray(480 * 480)
    for (index in qrPixels.indices) {
        // The matrix is read row-major, so index 481 maps to column 1, row 1; set modules become
        // black pixels and the rest white.
        qrPixels[index] = if (matrix[index % 480, index / 480]) Color.BLACK else Color.WHITE
    }
    val qr = Bitmap.createBitmap(qrPixels, 480, 480, Bitmap.Config.ARGB_8888)
    val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 42f
        typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
    }
    // The title wraps at 600 px, leaving 60 px margins on the 720 px poster, and is cut to four
    // lines with an ellipsis at the end.
    val titleLayout = StaticLayout.Builder.obtain(title, 0, title.length, titlePaint, 600)
        .setAlignment(Layout.Alignment.ALIGN_CENTER)
        .setMaxLines(4)
        .setEllipsize(TextUtils.TruncateAt.END)
        .build()
    // 665 covers the 80 px top offset, a 24 px gap, the 480 px QR code and 81 px below it for the
    // footer, so a 100 px title gives a 765 px poster.
    val height = titleLayout.height + 665
    val poster = Bitmap.createBitmap(720, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(poster)
    canvas.drawColor(Color.WHITE)
    canvas.save()
    canvas.translate(60f, 80f)
    titleLayout.draw(canvas)
    canvas.restore()
    // An x of 120 centres the 480 px code on the 720 px width, and y places it 24 px below the
    // bottom of the title.
    canvas.drawBitmap(qr, 120f, titleLayout.height + 104f, null)
    val brandPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 27f
        textAlign = Paint.Align.CENTER
    }
    canvas.drawText("reader-poster.example", 360f, height - 44f, brandPaint)
    // The QR bitmap is only a drawing source, so it is freed once it has been drawn onto the
    // poster.
    qr.recycle()
    return poster
}

@Composable
fun ReaderPoster(title: String, url: String, language: String, close: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // runCatching catches both the encoder's WriterException and the URL check, so the dialog gets
    // null instead of a crash.
    val poster = remember(title, url) { runCatching { readerPosterBitmap(title, url) }.getOrNull() }
    // Keyed on url alone, so the error flag resets when the URL changes but not when only the
    // title changes.
    var failed by remember(url) { mutableStateOf(false) }
    val create = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("image/png")
    ) { uri ->
        if (uri != null && poster != null) scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Mode "wt" truncates an existing file so that no old bytes remain after a
                    // shorter PNG, and a null stream becomes an error that sets failed.
                    context.contentResolver.openOutputStream(uri, "wt")?.use { stream ->
                        check(poster.compress(Bitmap.CompressFormat.PNG, 100, stream))
                    } ?: error("Missing destination")
                }
                failed = false
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally instead of being
                // reported as a save failure.
                throw e
            } catch (_: Exception) {
                failed = true
            }
        }
    }
    AlertDialog(
        onDismissRequest = close,
        confirmButton = {
            poster?.let {
                // The argument is only the suggested file name, and the user chooses the final
                // location.
                TextButton(onClick = { create.launch("WY-reading.png") }) {
                    Text(ReaderFileCopy.PNG.text(language))
                }
            }
        },
        dismissButton = {
            TextButton(onClick = close) {
                Text(UiText.BACK.inLanguage(language))
            }
        },
        title = {
            Text(readerPosterLabel(language))
        },
        text = {
            Column {
                poster?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = url,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 380.dp)
                    )
                }
                if (failed || poster == null) {
                    Text(ReaderFileCopy.FAILED.text(language))
                }
            }
        }
    )
}
