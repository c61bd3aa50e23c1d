/*
 * Lets the user take a photo or pick one from the gallery, finds every QR code in it off the main
 * thread, and lists each decoded text with a copy action and, where it qualifies, an open action.
 * A picked or captured Uri is stored in input, and that change starts a LaunchedEffect that runs
 * readQr on the IO dispatcher and then fills results or sets failed. A camera shot is written to a
 * temporary cache file shared through FileProvider. That file is deleted after decoding, when the
 * capture is cancelled, or when launching the camera fails.
 */
package com.brabenor.reading

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Page title. It is passed through localized with the same set of languages as every other string
 * here.
 */
fun scanTitle(language: String): String = localized(
    language,
    "扫描二维码",
    "Scan QR code",
    "QRコードをスキャン",
    "QR 코드 스캔",
    "สแกนคิวอาร์โค้ด",
    "Quét mã QR",
    "Pindai kode QR"
)

@Composable
fun ReaderScan(language: String, onOpen: (String) -> Unit, modifier: Modifier) {
    val context = LocalContext.current
    // Key of the decoding effect. The effect resets it to null when it finishes, so choosing the
    // same image again still counts as a change and runs a new decode.
    var input by remember { mutableStateOf<Uri?>(null) }
    var loading by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }
    var results by remember { mutableStateOf<List<String>>(emptyList()) }
    // Saveable so the path of the pending capture survives the activity being recreated while the
    // camera app is in front. Without it, the result callback could not rebuild the Uri or delete
    // the file.
    var cameraPath by rememberSaveable { mutableStateOf<String?>(null) }
    // GetContent returns null when the user cancels, and earlier results are then left as they
    // were.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { if (it != null) input = it }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        if (saved) {
            // Rebuilds the content Uri from the saved path with the same authority used to launch
            // the camera. If the path was lost, input stays null and no decode starts.
            input = cameraPath?.let {
                FileProvider.getUriForFile(context, "${context.packageName}.offline", File(it))
            }
        } else {
            // A cancelled capture leaves the empty temporary file behind, so it is removed here.
            cameraPath?.let(::File)?.delete()
            cameraPath = null
        }
    }
    LaunchedEffect(input) {
        val uri = input ?: return@LaunchedEffect
        loading = true
        failed = false
        // Captured before decoding so the finally block deletes exactly the file this run decodes.
        val temporary = cameraPath
        results = withContext(Dispatchers.IO) {
            try {
                // Any exception from reading or decoding becomes an empty list, which then shows
                // the failure message.
                runCatching { readQr(context, uri) }.getOrDefault(emptyList())
            } finally {
                // The camera capture is only needed until it has been decoded.
                temporary?.let { File(it).delete() }
            }
        }
        // Clears the path only when this run used a capture. A gallery pick leaves it alone.
        if (temporary != null) cameraPath = null
        loading = false
        // Failure means no text was found at all, whether the image was unreadable or simply held
        // no QR code.
        failed = results.isEmpty()
        input = null
    }
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            PageTitle(scanTitle(language))
            // Both buttons are disabled while loading, so a second image cannot start during a
            // decode.
            ScanButtons(
                language,
                loading,
                onGallery = { gallery.launch("image/*") },
                onCamera = {
                    runCatching {
                        // The file goes in a reader-scan folder under the cache directory. mkdirs
                        // creates that folder on first use and does nothing after that.
                        val file = File.createTempFile(
                            "camera-",
                            ".jpg",
                            File(context.cacheDir, "reader-scan").apply { mkdirs() }
                        )
                        cameraPath = file.path
                        camera.launch(
                            FileProvider.getUriForFile(context, "${context.packageName}.offline", file)
                        )
                    }.onFailure {
                        // Creating the file or launching the camera can throw, for example when no
                        // camera app is present. The partly created file is removed and the
                        // failure text is shown.
                        cameraPath?.let(::File)?.delete()
                        cameraPath = null
                        failed = true
                    }
                }
            )
        }
        if (loading) item { Loading() }
        if (failed) item {
            Text(
                localized(
                    language,
                    "未能读取二维码，请选择清晰的图片。",
                    "No QR code read. Try a clearer image.",
                    "QRコードを読み取れません。鮮明な画像を選んでください。",
                    "QR 코드를 읽지 못했습니다. 선명한 사진을 선택하세요.",
                    "อ่านคิวอาร์โค้ดไม่ได้ โปรดเลือกภาพที่ชัดขึ้น",
                    "Không đọc được mã QR. Hãy chọn ảnh rõ hơn.",
                    "Kode QR tidak terbaca. Pilih gambar yang lebih jelas."
                )
            )
        }
        // Each text is its own key. This is valid because readQr removes duplicates before
        // returning.
        items(results, key = { it }) { value ->
            Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceVariant) {
                Column(Modifier.fillMaxWidth().padding(12.dp)) {
                    Text(value, maxLines = 8)
                    Row {
                        TextButton({
                            // getSystemService can return null. In that case copying does nothing.
                            context.getSystemService(ClipboardManager::class.java)
                                ?.setPrimaryClip(ClipData.newPlainText("QR", value))
                        }) { Text(localized(language, "复制", "Copy", "コピー", "복사", "คัดลอก", "Sao chép", "Salin")) }
                        // The open action appears only for values that isReaderWebUrl accepts.
                        if (isReaderWebUrl(value)) TextButton({ onOpen(value) }) {
                            Text(UiText.OPEN_SOURCE.inLanguage(language))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ScanButtons(language: String, busy: Boolean, onGallery: () -> Unit, onCamera: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilledTonalButton(onCamera, enabled = !busy) {
            Text(
                localized(
                    language,
                    "拍照",
                    "Camera",
                    "カメラ",
                    "카메라",
                    "กล้อง",
                    "Máy ảnh",
                    "Kamera"
                )
            )
        }
        OutlinedButton(onGallery, enabled = !busy) {
            Text(
                localized(
                    language,
                    "从相册选择",
                    "Choose photo",
                    "写真を選択",
                    "사진 선택",
                    "เลือกภาพ",
                    "Chọn ảnh",
                    "Pilih foto"
                )
            )
        }
    }
}

/**
 * Opens the Uri twice: first to read only the dimensions, then to decode the downsampled bitmap.
 * Returns an empty list when the image cannot be read or holds no code.
 */
private fun readQr(context: Context, uri: Uri): List<String> {
    val resolver = context.contentResolver
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // A bounds-only decode reads the size without allocating pixels. If the stream is null or the
    // data cannot be read, the size stays below 1 and the function returns early.
    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    if (bounds.outWidth < 1 || bounds.outHeight < 1) return emptyList()
    // Downsample until the longer side is at most 2048 pixels.
    var sample = 1
    // Example: a 5000×3000 image gives 5000 > 2048, so sample becomes 2; then 2500 > 2048, so
    // sample becomes 4; then 1250 ends the loop, and the image is decoded at about 1250×750.
    while (max(bounds.outWidth, bounds.outHeight) / sample > 2048) {
        sample *= 2
    }
    val bitmap = resolver.openInputStream(uri)?.use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
    } ?: return emptyList()
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    // The bitmap can be released here because the luminance source has already been built from the
    // copied pixel array.
    bitmap.recycle()
    // Try the image as is, then inverted for light-on-dark codes.
    for (candidate in sequenceOf<LuminanceSource>(source, source.invert())) {
        // decodeMultiple throws when it finds no code, which becomes null here. Blank texts, texts
        // longer than 8192 characters and duplicates are dropped. A list left empty also becomes
        // null, so the next candidate is tried.
        val values = runCatching {
            QRCodeMultiReader().decodeMultiple(
                BinaryBitmap(HybridBinarizer(candidate)),
                mapOf(DecodeHintType.TRY_HARDER to true)
            ).map { it.text }.filter { it.isNotBlank() && it.length <= 8192 }.distinct()
        }.getOrNull()?.takeIf { it.isNotEmpty() }
        // The first candidate that yields any text wins. The inverted image is decoded only when
        // the normal one finds nothing.
        if (values != null) return values
    }
    return emptyList()
}
