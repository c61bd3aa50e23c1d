/*
 * Shows the open-original-image button text, letting localized pick one of seven fixed strings by
 * language.
 */
package com.brabenor.reading

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Localized label for the button that opens the original image. */
class OpenOriginalImageLabel(
    private val language: String,
) {
    @Composable
    fun Label() {
        // All seven strings end with the same arrow, so the label looks alike in every language.
        Text(
            localized(
                language,
                "查看原图 ↗",
                "Open original image ↗",
                "元画像を開く ↗",
                "원본 이미지 열기 ↗",
                "เปิดภาพต้นฉบับ ↗",
                "Mở ảnh gốc ↗",
                "Buka gambar asli ↗",
            ),
        )
    }
}
