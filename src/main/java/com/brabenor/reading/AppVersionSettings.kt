/*
 * Shows the installed version name and build number as one line of body text in the chosen
 * language.
 */
package com.brabenor.reading

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.util.Locale

@Composable
fun AppVersionSettings(language: String) {
    // Each translation places the values with %1$s and %2$s, so word order may differ by language,
    // and Locale.ROOT keeps the formatting independent of the device locale.
    Text(
        localized(
            language,
            zh = "当前版本 %1\$s（构建 %2\$s）",
            en = "Installed version %1\$s (build %2\$s)",
            ja = "現在のバージョン %1\$s（ビルド %2\$s）",
            ko = "현재 버전 %1\$s(빌드 %2\$s)",
            th = "เวอร์ชันปัจจุบัน %1\$s (บิลด์ %2\$s)",
            vi = "Phiên bản hiện tại %1\$s (bản dựng %2\$s)",
            id = "Versi terpasang %1\$s (build %2\$s)",
        ).format(Locale.ROOT, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE),
        style = MaterialTheme.typography.bodyMedium,
    )
}
