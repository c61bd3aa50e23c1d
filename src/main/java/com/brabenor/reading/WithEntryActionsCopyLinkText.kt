/*
 * Shows the copy-website-link action label, passing localized the language and seven translations
 * of that one label.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.WithEntryActionsCopyLinkText(language: String) {
    Text(localized(language, "复制官网链接", "Copy website link", "サイトのリンクをコピー", "웹사이트 링크 복사", "คัดลอกลิงก์เว็บไซต์", "Sao chép liên kết website", "Salin tautan situs"))
}
