/*
 * Pairs each reader typeface with a storage key and a platform Compose font family, and gives a
 * label for each language.
 */
package com.brabenor.reading

import androidx.compose.ui.text.font.FontFamily

enum class ReaderTypeface(val key: String, val family: FontFamily) {
    Serif("serif", FontFamily.Serif),
    Sans("sans", FontFamily.SansSerif);

    /**
     * Both branches pass their labels to localized in the same language order.
     */
    fun label(language: String): String = when (this) {
        Serif -> localized(language, "系统衬线", "System serif", "システム明朝", "시스템 세리프", "ฟอนต์ระบบแบบมีเชิง", "Chữ có chân hệ thống", "Serif sistem")
        Sans -> localized(language, "系统无衬线", "System sans serif", "システムゴシック", "시스템 산세리프", "ฟอนต์ระบบแบบไม่มีเชิง", "Chữ không chân hệ thống", "Sans serif sistem")
    }
}
