/*
 * Renders the header area of an article reader as a composable value that can be passed wherever a
 * `@Composable () -> Unit` slot is expected. Every input is fixed at construction, so showing a
 * new state takes a new instance. While loading is true it shows a small spinner beside a loading
 * message. Otherwise it shows the UiText.OVERVIEW_NOTE text, an optional retry button, and a
 * button that opens article.url through the UriHandler.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

/**
 * Implementing the function type lets an instance be invoked like a lambda. It holds no mutable
 * state, so invoking the same instance always draws the same content.
 */
internal class ArticleHeadingContent(
    private val loading: Boolean,
    private val language: String,
    private val colors: ColorScheme,
    private val onRetry: (() -> Unit)?,
    private val uriHandler: UriHandler,
    private val article: Entry
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The branches exclude each other: the retry and open buttons never appear while
            // loading is true.
            if (loading) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp
                    )
                    // localized receives the language code followed by one candidate string per
                    // language, in the same fixed order that every call here repeats.
                    Text(
                        localized(
                            language,
                            "正在加载正文",
                            "Loading article",
                            "本文を読み込み中",
                            "본문을 불러오는 중",
                            "กำลังโหลดบทความ",
                            "Đang tải bài viết",
                            "Memuat artikel"
                        )
                    )
                }
            } else {
                Text(
                    text = UiText.OVERVIEW_NOTE.inLanguage(language),
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                // A null onRetry offers no retry at all, so the button is left out rather than
                // shown disabled.
                if (onRetry != null) {
                    TextButton(onClick = onRetry) {
                        Text(
                            localized(
                                language,
                                "重试",
                                "Retry",
                                "再試行",
                                "다시 시도",
                                "ลองอีกครั้ง",
                                "Thử lại",
                                "Coba lagi"
                            )
                        )
                    }
                }
                // Because remember is keyed on uriHandler and article, the click lambda survives
                // recomposition and is rebuilt only when one of those changes, which keeps the
                // button's onClick stable.
                val openOriginal = remember(uriHandler, article) {
                    { uriHandler.openUri(article.url) }
                }
                TextButton(onClick = openOriginal) {
                    Text(UiText.OPEN_FULL_TEXT.inLanguage(language))
                }
            }
        }
    }
}
