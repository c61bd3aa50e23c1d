/*
 * Loads the reader's paper style and per-language typeface choices from SharedPreferences into a
 * composition local, re-themes Material colors from the chosen paper, and offers the typography
 * button, dialog and size-stepping controls. ProvideReaderAppearance has to sit above
 * ReaderPaperTheme and the dialog, because both read LocalReaderAppearance and otherwise get a
 * default ReaderAppearanceState(). ReaderPaperTheme in turn provides the dark flag that the dialog
 * reads. Text size travels as a scale relative to DefaultReaderSize, and readerSize and
 * readerScale convert between that scale and whole sp within the Min/Max range.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FormatSize
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.text.NumberFormat
import kotlin.math.roundToInt

/**
 * Composition-local reader appearance, provided by [ProvideReaderAppearance],
 * and whether the reader paper is dark, provided by [ReaderPaperTheme].
 */
private val LocalReaderAppearance = staticCompositionLocalOf { ReaderAppearanceState() }
/**
 * Defaults to false, so a dialog composed outside ReaderPaperTheme always treats the paper as
 * light.
 */
private val LocalReaderDarkMode = staticCompositionLocalOf { false }

/** Reader text size range, in sp. */
const val MinReaderSize = 15

/**
 * Both conversions clamp to 15..28, which gives the size buttons 13 one-sp steps from end to end.
 */
const val MaxReaderSize = 28

/**
 * Scale 1.0 maps to this size: for example readerSize(1.2f) gives 21.6, rounded to 22, while
 * readerSize(0.5f) gives 9, clamped up to 15.
 */
private const val DefaultReaderSize = 18

/**
 * Only these language codes are looked up as "readerTypeface.<code>" keys; the localized strings
 * below list their texts in this same order.
 */
private val readerLanguages = listOf("zh", "en", "ja", "ko", "th", "vi", "id")

/** Non-finite scales fall back to the default size. */
internal fun readerSize(scale: Float): Int =
    if (scale.isFinite()) (scale * DefaultReaderSize).roundToInt().coerceIn(MinReaderSize, MaxReaderSize) else DefaultReaderSize
/**
 * Clamps before dividing, so 30 becomes 28/18 ≈ 1.556; for any in-range n,
 * readerSize(readerScale(n)) rounds back to n.
 */
internal fun readerScale(size: Int): Float = size.coerceIn(MinReaderSize, MaxReaderSize) / DefaultReaderSize.toFloat()

/**
 * Provide reader appearance choices loaded from [preferences]. The paper style
 * is global, while typefaces are stored per document language.
 */
@Composable
internal fun ProvideReaderAppearance(
    preferences: SharedPreferences,
    content: @Composable () -> Unit,
) {
    // Keyed on the preferences instance, so the keys are read once per instance rather than on
    // every recomposition.
    val appearanceState = remember(preferences) {
        val paperKey = preferences.getString("readerPaperStyle", null)
        // A missing or unrecognised stored key falls back to Standard.
        val paper = ReaderPaper.entries.firstOrNull { it.key == paperKey } ?: ReaderPaper.Standard
        // Languages with no stored key, or a key matching no ReaderTypeface, are dropped, so the
        // map holds only valid choices.
        val typefaces = readerLanguages.mapNotNull { language ->
            val typefaceKey = preferences.getString("readerTypeface.$language", null)
            ReaderTypeface.entries.firstOrNull { it.key == typefaceKey }?.let { language to it }
        }.toMap()
        // The state holds both the loaded appearance and the preferences it came from.
        ReaderAppearanceState(ReaderAppearance(paper, typefaces), preferences)
    }
    CompositionLocalProvider(LocalReaderAppearance provides appearanceState, content = content)
}

/**
 * Apply the selected paper colors to the Material color scheme. Dark mode is
 * derived from the luminance of the current Material surface.
 */
@Composable
internal fun ReaderPaperTheme(content: @Composable () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // Judged from the outer scheme before it is replaced: a surface luminance below 0.5 counts as
    // dark.
    val dark = scheme.surface.luminance() < 0.5f
    val state = LocalReaderAppearance.current
    // The paper supplies separate color sets for light and dark, giving surface, ink and secondary
    // values.
    val paper = state.appearance.paper.colors(dark)
    val surface = Color(paper.surface)
    val textColor = Color(paper.ink)
    val mutedColor = Color(paper.secondary)
    // Primary and onPrimary depend only on dark mode, not on the paper style.
    val primary = Color(if (dark) 0xFFA7CBFF else 0xFF2456AE)
    val onPrimary = if (dark) Color(0xFF14233A) else Color.White

    // The derived roles blend from surface toward ink at 6.5%, 11% and 21%, so surfaceVariant,
    // surfaceContainerHighest and outlineVariant gain contrast in that order.
    val readerScheme = scheme.copy(
        primary = primary,
        onPrimary = onPrimary,
        background = surface,
        onBackground = textColor,
        surface = surface,
        onSurface = textColor,
        surfaceVariant = lerp(surface, textColor, 0.065f),
        onSurfaceVariant = mutedColor,
        outlineVariant = lerp(surface, textColor, 0.21f),
        surfaceContainerHighest = lerp(surface, textColor, 0.11f),
    )
    // The dark flag is provided here so that ReaderTypographyDialog can read it through
    // LocalReaderDarkMode.
    CompositionLocalProvider(LocalReaderDarkMode provides dark) {
        MaterialTheme(
            colorScheme = readerScheme,
            content = content,
        )
    }
}

/** The font family chosen for a locale. */
@Composable
internal fun readerTypeface(locale: String): FontFamily =
    LocalReaderAppearance.current.appearance.typeface(locale).family

/** A locale list for Text in the given language. */
internal fun readerTextLocales(locale: String): LocaleList = LocaleList(Locale(locale))

/** Icon button for the typography settings. */
@Composable
internal fun ReaderTypographyButton(language: String, onClick: () -> Unit) {
    // The arguments follow the language order of readerLanguages.
    val description = localized(
        language,
        "字体设置", "Typography", "文字設定", "글꼴 설정", "การตั้งค่าตัวอักษร", "Kiểu chữ", "Tipografi",
    )
    IconButton(
        onClick = onClick,
        modifier = Modifier.semantics { contentDescription = description },
    ) {
        // The description is null because the IconButton's semantics already carries the label.
        Icon(imageVector = Icons.Outlined.TextFields, contentDescription = null)
    }
}

/**
 * Reads the appearance state from LocalReaderAppearance and the dark flag from
 * LocalReaderDarkMode, so it has to be composed inside both providers.
 */
@Composable
internal fun ReaderTypographyDialog(
    language: String,
    readingLocale: String,
    textScale: Float,
    onTextScaleChange: (Float) -> Unit,
    onDismiss: () -> Unit,
) {
    val appearanceState = LocalReaderAppearance.current
    val appearance = appearanceState.appearance
    val dark = LocalReaderDarkMode.current
    // The scale is turned into a clamped whole size once and then passed to the content.
    val readableSize = readerSize(textScale)
    // The typeface follows the document's reading locale, while the title uses the interface
    // language.
    val typeface = appearance.typeface(readingLocale)

    val title = localized(
        language,
        "字体设置", "Typography", "文字設定", "글꼴 설정", "การตั้งค่าตัวอักษร", "Kiểu chữ", "Tipografi",
    )

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Width is 92% of the available space, capped at 520dp: a 400dp window gives 368dp, an
        // 800dp one gives 520dp. ReaderTypographyDialogContent returns a composable, which is
        // invoked at once.
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            // Cap the dialog width on wide screens.
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth(fraction = 0.92f),
        ) {
            // The fuller content adds paper colour and typeface to the size buttons.
            ReaderTypographyDialogContent(
                title, textScale, language, onTextScaleChange, readingLocale, readableSize, typeface,
                onDismiss, dark, appearance, appearanceState,
            )()
        }
    }
}

/** Buttons that step the reader text size by 1 sp, around the current size. */
@Composable
internal fun ReaderSizeButtons(
    textScale: Float,
    language: String,
    onTextScaleChange: (Float) -> Unit,
) {
    // Steps are taken from this rounded, clamped size, not from the raw scale.
    val readableSize = readerSize(textScale)
    // The integer is formatted with the interface language's number format, and it is recomputed
    // only when the language or size changes.
    val formattedSize = remember(language, readableSize) {
        NumberFormat.getIntegerInstance(java.util.Locale.forLanguageTag(language)).format(readableSize)
    }
    val decreaseLabel = localized(
        language,
        "缩小字号", "Decrease text size", "文字を小さく", "글자 작게", "ลดขนาดข้อความ", "Giảm cỡ chữ", "Perkecil ukuran teks",
    )
    val increaseLabel = localized(
        language,
        "放大字号", "Increase text size", "文字を大きく", "글자 크게", "เพิ่มขนาดข้อความ", "Tăng cỡ chữ", "Perbesar ukuran teks",
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A minimum height of 48dp keeps each button a usable touch target.
        val decreaseModifier = Modifier
            .heightIn(min = 48.dp)
            .semantics { contentDescription = decreaseLabel }
        // With scale 1.2 the shown size is 22, so a press sends readerScale(21) = 21/18. The
        // button is disabled at MinReaderSize, so the lower bound is never stepped past.
        OutlinedButton(
            onClick = { onTextScaleChange(readerScale(readableSize - 1)) },
            modifier = decreaseModifier,
            enabled = readableSize > MinReaderSize,
            content = { Icon(
                Icons.Outlined.FormatSize,
                null,
                modifier = Modifier.size(22.dp),
            ) },
        )
        // With weight(1f) the label takes the width between the two buttons and is centred in it.
        Text(
            "$formattedSize sp",
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        val increaseModifier = Modifier
            .heightIn(min = 48.dp)
            .semantics { contentDescription = increaseLabel }
        // Uses the same icon as the decrease button, drawn at 28dp instead of 22dp to show the
        // direction; it is disabled at MaxReaderSize.
        OutlinedButton(
            onClick = { onTextScaleChange(readerScale(readableSize + 1)) },
            modifier = increaseModifier,
            enabled = readableSize < MaxReaderSize,
            content = { Icon(
                Icons.Outlined.FormatSize,
                null,
                modifier = Modifier.size(28.dp),
            ) },
        )
    }
}

/** Sample text shown in the typography preview. */
internal fun readerSample(language: String): String = localized(
    language,
    "读一段文字，找到适合自己的字号、字形和纸色。",
    "Read a few lines to find the size, font and page color that suit you.",
    "数行を読んで、自分に合う文字サイズ、書体、用紙の色を選びます。",
    "몇 줄을 읽고 나에게 맞는 글자 크기, 글꼴, 페이지 색상을 선택하세요.",
    "ลองอ่านสักสองสามบรรทัดเพื่อเลือกขนาด แบบอักษร และสีหน้าที่เหมาะกับคุณ",
    "Đọc vài dòng để chọn cỡ chữ, kiểu chữ và màu trang phù hợp.",
    "Baca beberapa baris untuk memilih ukuran, font, dan warna halaman yang nyaman.",
)
