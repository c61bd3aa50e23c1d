/*
 * Shows the close action label; localized receives the language plus seven translations of the
 * same text.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.WithEntryActionsCloseText(language: String) {
    Text(localized(language, "关闭", "Close", "閉じる", "닫기", "ปิด", "Đóng", "Tutup"))
}
