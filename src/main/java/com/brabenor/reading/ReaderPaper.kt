/*
 * Defines four reader paper themes, each with a storage key and a dark and a light
 * ReaderPaperColors triple. label gives a translated display name, and colors picks the triple for
 * the current mode.
 */
package com.brabenor.reading

/**
 * key is a short lowercase string, distinct per entry and separate from both the enum name and the
 * translated label.
 */
enum class ReaderPaper(
    val key: String,
    val dark: ReaderPaperColors,
    val light: ReaderPaperColors
) {
    Standard(
        key = "standard",
        dark = ReaderPaperColors(0xFF1F2022, 0xFFF5F5F5, 0xFFB6B7BA),
        light = ReaderPaperColors(0xFFFFFFFF, 0xFF0D0D0D, 0xFF5D636A)
    ),
    Warm(
        key = "warm",
        dark = ReaderPaperColors(0xFF302923, 0xFFF4E8D3, 0xFFC4B49E),
        light = ReaderPaperColors(0xFFF8EFDD, 0xFF2B2117, 0xFF675747)
    ),
    Mist(
        key = "mist",
        dark = ReaderPaperColors(0xFF272B30, 0xFFEBECEF, 0xFFB3BBC3),
        light = ReaderPaperColors(0xFFEDF0F2, 0xFF23292F, 0xFF53606A)
    ),
    Blue(
        key = "blue",
        dark = ReaderPaperColors(0xFF202D39, 0xFFE6F0F7, 0xFFABBFCD),
        light = ReaderPaperColors(0xFFEDF5FA, 0xFF172B3B, 0xFF466275)
    );

    /**
     * The when names every entry, so a new theme will not compile until it gets a label.
     */
    fun label(language: String): String = when (this) {
        Standard -> localized(language, zh = "标准", en = "Standard", ja = "標準", ko = "표준", th = "มาตรฐาน", vi = "Tiêu chuẩn", id = "Standar")
        Warm -> localized(language, zh = "暖米", en = "Warm", ja = "暖色", ko = "웜 베이지", th = "เบจอุ่น", vi = "Be ấm", id = "Krem hangat")
        Mist -> localized(language, zh = "雾灰", en = "Mist", ja = "霧色", ko = "안개 회색", th = "เทาหมอก", vi = "Xám sương", id = "Abu kabut")
        Blue -> localized(language, zh = "浅蓝", en = "Blue", ja = "淡い青", ko = "연한 파랑", th = "ฟ้าอ่อน", vi = "Lam nhạt", id = "Biru muda")
    }

    fun colors(darkMode: Boolean): ReaderPaperColors =
        if (darkMode) dark else light
}
