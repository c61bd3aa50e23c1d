/*
 * Turns an article's title and text blocks into sentence-sized speech chunks, picks an offline
 * text-to-speech voice for the reading language, and connects a PadNarrationControl to Compose.
 * rememberPadNarration builds the chunks once per set of inputs, creates the control from them,
 * and stops it on ON_STOP, on ON_DESTROY, or when the effect leaves composition.
 * PadNarrationFeedback shows a dialog while the control reports that it is unavailable. Voice
 * choice and sentence splitting both pass through preferredPadSpeechLocale and padSpeechLanguage,
 * so "cmn" matches "zh" and "in" matches "id".
 */
package com.brabenor.reading

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.text.BreakIterator
import java.util.Locale

/**
 * Interface strings for seven languages, keyed by lowercase language code.
 */
internal val narrationCopy = mapOf(
    "zh" to PadNarrationCopy("朗读正文", "暂停朗读", "继续朗读", "停止朗读", "朗读暂不可用", "请确认系统已安装与正文语言相符的离线语音，然后重试。", "确定"),
    "en" to PadNarrationCopy("Read aloud", "Pause narration", "Resume narration", "Stop narration", "Narration unavailable", "Check that an offline voice for this article’s language is installed in system settings, then try again.", "OK"),
    "ja" to PadNarrationCopy("本文を読み上げる", "読み上げを一時停止", "読み上げを再開", "読み上げを停止", "読み上げを利用できません", "システム設定で本文の言語に対応するオフライン音声を確認してから、もう一度お試しください。", "OK"),
    "ko" to PadNarrationCopy("본문 소리 내어 읽기", "읽기 일시 중지", "읽기 계속", "읽기 중지", "읽어 주기를 사용할 수 없습니다", "시스템 설정에서 본문 언어의 오프라인 음성이 설치되어 있는지 확인한 뒤 다시 시도하세요.", "확인"),
    "th" to PadNarrationCopy("อ่านบทความออกเสียง", "พักการอ่าน", "อ่านต่อ", "หยุดอ่าน", "ไม่สามารถอ่านออกเสียงได้", "ตรวจสอบว่าติดตั้งเสียงออฟไลน์สำหรับภาษาของบทความในการตั้งค่าระบบแล้วลองอีกครั้ง", "ตกลง"),
    "vi" to PadNarrationCopy("Đọc to bài viết", "Tạm dừng đọc", "Đọc tiếp", "Dừng đọc", "Không thể đọc to", "Hãy kiểm tra xem giọng đọc ngoại tuyến cho ngôn ngữ bài viết đã được cài đặt trong hệ thống chưa, rồi thử lại.", "OK"),
    "id" to PadNarrationCopy("Bacakan artikel", "Jeda pembacaan", "Lanjutkan pembacaan", "Hentikan pembacaan", "Pembacaan tidak tersedia", "Pastikan suara luring untuk bahasa artikel ini sudah terpasang di pengaturan sistem, lalu coba lagi.", "OK"),
)

@Composable
fun rememberPadNarration(entry: Entry, interfaceLanguage: String): PadNarrationControl {
    // Combining locale and id means the same id in another locale gets its own chunks and control.
    val entryKey = "${entry.locale}:${entry.id}"
    // The title is only spoken when it is written in the same language as the reading text.
    val sourceTitle = entry.title.takeIf {
        // Only the language parts are compared, so "zh-TW" and "zh-CN" count as the same. A
        // mismatch yields an empty title, which padNarrationChunks drops.
        padSpeechLanguage(Locale.forLanguageTag(entry.locale)) == padSpeechLanguage(Locale.forLanguageTag(entry.readingLocale))
    } ?: ""
    return rememberPadNarration(entryKey, sourceTitle, entry.readingLocale, entry.blocks, interfaceLanguage)
}

@Composable
fun rememberPadNarration(
    key: String,
    title: String,
    readingLocale: String,
    blocks: List<com.brabenor.reading.Block>,
    interfaceLanguage: String,
): PadNarrationControl {
    val context = LocalContext.current.applicationContext
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // interfaceLanguage is left out of the keys because it does not change the spoken text.
    val chunks = remember(key, title, readingLocale, blocks) {
        padNarrationChunks(title, blocks, readingLocale)
    }
    val control = remember(context, key, readingLocale, chunks, interfaceLanguage) {
        PadNarrationControl(context, chunks, readingLocale, interfaceLanguage)
    }

    // Keying on control means a replaced control's effect is disposed, which stops the old control
    // before the new observer is added.
    DisposableEffect(lifecycle, control) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                control.stop()
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            control.stop()
        }
    }
    return control
}

@Composable
fun PadNarrationFeedback(control: PadNarrationControl) {
    if (!control.unavailable) return
    AlertDialog(
        onDismissRequest = control::dismissUnavailable,
        confirmButton = {
            TextButton(onClick = control::dismissUnavailable) { Text(control.copy.dismiss) }
        },
        title = { Text(control.copy.unavailableTitle) },
        text = { Text(control.copy.unavailableDetail) },
        modifier = Modifier.testTag("pad-narration-unavailable"),
    )
}

/**
 * For example, with "zh" and installed voices zh-TW, zh-CN and zh-HK, the preferred locale is
 * zh-CN. zh-HK is filtered out, and zh-CN wins on an exact tag match. Ties go to higher quality,
 * then lower latency, then name, so the choice is deterministic.
 */
fun padNarrationVoice(voices: Set<Voice>, readingLocale: String): Voice? {
    val preferred = preferredPadSpeechLocale(readingLocale)
    val language = padSpeechLanguage(preferred)
    return voices.asSequence()
        .filter { it.isInstalledPadVoice() }
        .filter { padSpeechLanguage(it.locale) == language && language.isNotEmpty() }
        .filterNot {
            // HK and MO voices are dropped even when they are the only Chinese voices, which
            // leaves null.
            language == "zh" && it.locale.country in setOf("HK", "MO")
        }
        .sortedWith(
            compareByDescending<Voice> { it.locale.toLanguageTag().equals(preferred.toLanguageTag(), ignoreCase = true) }
                .thenByDescending { it.locale.country == preferred.country }
                .thenByDescending { it.quality }
                .thenBy { it.latency }
                .thenBy { it.name },
        )
        .firstOrNull()
}

/**
 * Requires offline use and no not-installed feature flag. Null features are treated as empty.
 */
internal fun Voice.isInstalledPadVoice(): Boolean = !isNetworkConnectionRequired && !(features.orEmpty().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED))

private fun preferredPadSpeechLocale(code: String): Locale {
    // Underscore forms such as "zh_CN" become "zh-CN" before parsing.
    val locale = Locale.forLanguageTag(code.replace('_', '-'))
    val language = padSpeechLanguage(locale)
    // Languages not listed return the parsed locale unchanged, so "fr" stays "fr".
    val fallback = when (language) {
        "zh" -> "zh-CN"
        "ja" -> "ja-JP"
        "ko" -> "ko-KR"
        "en" -> "en-US"
        "vi" -> "vi-VN"
        "th" -> "th-TH"
        "id" -> "id-ID"
        else -> return locale
    }
    // A region already present is kept. For example, "en-GB" stays as it is, while a bare "en"
    // becomes en-US.
    return if (locale.country.isEmpty()) Locale.forLanguageTag(fallback) else locale
}

private fun padSpeechLanguage(locale: Locale): String = when (locale.language.lowercase(Locale.ROOT)) {
    "cmn" -> "zh"
    "in" -> "id"
    else -> locale.language.lowercase(Locale.ROOT)
}

fun padNarrationChunks(title: String, blocks: List<com.brabenor.reading.Block>, readingLocale: String): List<String> {
    // Other block types are never spoken.
    val usefulBlocks = blocks.filter { it.type == "heading" || it.type == "paragraph" || it.type == "quote" || it.type == "bullet" }
    val raw = usefulBlocks
        .map { block -> block.spans.takeIf { it.isNotEmpty() }?.joinToString(separator = "") { span -> span.text } ?: block.text }
        .map(::cleanSpeechText)
        .filter { it.isNotEmpty() }
    if (raw.isEmpty()) return emptyList()

    val cleanTitle = cleanSpeechText(title)
    // The title is not prepended when the first block already has the same text, such as a heading
    // that repeats it, so it is not spoken twice.
    val ordered = if (cleanTitle.isNotEmpty() && cleanTitle != raw.first()) listOf(cleanTitle) + raw else raw
    val iterator = BreakIterator.getSentenceInstance(preferredPadSpeechLocale(readingLocale))
    return buildList {
        ordered.forEach { text ->
            iterator.setText(text)
            var start = iterator.first()
            var end = iterator.next()
            // Each range from start to end is one sentence, including its trailing spaces; those
            // spaces are trimmed in appendSpeechChunks.
            while (end != BreakIterator.DONE) {
                appendSpeechChunks(text.substring(start, end), this)
                start = end
                end = iterator.next()
            }
        }
    }
}

private val speechWhitespace = Regex("[\\p{Z}\\s]+")

/**
 * Runs of Unicode separators or whitespace, including line breaks, collapse to a single space.
 */
private fun cleanSpeechText(value: String): String = value.replace(speechWhitespace, " ").trim()

// Splits sentences longer than 420 chars, preferring a space at most 75 chars before the cut.
private fun appendSpeechChunks(sentence: String, chunks: MutableList<String>) {
    var startAt = 0
    // For example, in a 1000-char sentence the first boundary is 420. A space at 380 is at or
    // after 345, so the cut falls at 380 and the next chunk's leading space is trimmed. A last
    // space at 300 forces a hard cut at 420.
    while (sentence.length - startAt > 420) {
        val boundary = padSpeechBoundary(sentence, startAt + 420)
        val whitespace = sentence.lastIndexOf(' ', boundary)
        val end = if (whitespace >= boundary - 75) whitespace else boundary
        sentence.substring(startAt, end).trim().takeIf { it.isNotEmpty() }?.let(chunks::add)
        startAt = end
    }
    // The remaining tail of 420 chars or fewer becomes the last chunk. Blank pieces are never
    // added.
    sentence.substring(startAt).trim().takeIf { it.isNotEmpty() }?.let(chunks::add)
}

// Moves the cut back by one so a surrogate pair is never split.
internal fun padSpeechBoundary(text: String, offset: Int): Int = if (offset in 1 until text.length && text[offset].isLowSurrogate() && text[offset - 1].isHighSurrogate()) offset - 1 else offset
