/*
 * Lays out a page inside a pull-to-refresh box as a full-size column. When refreshFailed is true,
 * a row with a localized failure message and a retry button sits above the page, and weight(1f)
 * gives the page the remaining height. Retry works only by incrementing refreshRequest, so any
 * observer of that counter must treat each change as a new request. This composable never resets
 * refreshFailed itself.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The message takes the leftover row width so the button stays at the end. The page modifier is
 * built here, so page must apply it to get its size.
 */
@Composable
internal fun BoxScope.PullToRefreshContent(
    page: @Composable (Modifier) -> Unit,
    refreshFailed: MutableState<Boolean>,
    refreshRequest: MutableIntState,
    language: MutableState<String>
) { Column(Modifier.fillMaxSize()) { if (refreshFailed.value) Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) { Text(localized(language.value, "刷新失败，仍可浏览已有内容。", "Refresh failed. Saved content is available.", "更新できませんでした。保存済みの内容を表示しています。", "새로고침에 실패했습니다. 저장된 콘텐츠를 볼 수 있습니다.", "รีเฟรชไม่สำเร็จ ยังเปิดเนื้อหาที่บันทึกไว้ได้", "Không làm mới được. Vẫn có thể xem nội dung đã lưu.", "Penyegaran gagal. Konten tersimpan tetap tersedia."), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall); TextButton({ refreshRequest.intValue += 1 }) { Text(localized(language.value, "重试", "Retry", "再試行", "다시 시도", "ลองใหม่", "Thử lại", "Coba lagi")) } }; page(Modifier.weight(1f).fillMaxWidth()) } }
