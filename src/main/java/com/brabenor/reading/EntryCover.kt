package com.brabenor.reading

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Glyph shown for each catalog section; sections not listed here use the caller's fallback. */
internal val categoryGlyphs: Map<String, ReaderGlyph> = mapOf(
    "journal" to ReaderGlyph.Research,
    "papers" to ReaderGlyph.Paper,
    "books" to ReaderGlyph.Book,
    "blog" to ReaderGlyph.Updates,
    "meditation" to ReaderGlyph.Leaf,
    "skills" to ReaderGlyph.Terminal,
)

private const val MAX_COVER_BYTES = 4 * 1024 * 1024

/**
 * The entry's cover image: from an installed portable pack when it holds one, else from the
 * network. The box stays empty while loading, or when there is no cover or it cannot be read.
 */
@Composable
internal fun EntryCover(entry: Entry, modifier: Modifier, contentScale: ContentScale = ContentScale.Crop, offline: PortableOffline? = null) {
    val url = entry.coverUrl?.takeIf(String::isNotBlank)
    val bitmap by produceState<Bitmap?>(null, url, offline) {
        value = url?.let {
            withContext(Dispatchers.IO) {
                runCatching {
                    val bytes = offline?.image(it, entry.locale) ?: BookSource.fetchImage(it, MAX_COVER_BYTES)
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }.getOrNull()
            }
        }
    }
    Box(modifier) {
        bitmap?.let { Image(it.asImageBitmap(), null, Modifier.matchParentSize(), contentScale = contentScale) }
    }
}

/** Trailing marker of a row that opens something. */
@Composable
internal fun Chevron() {
    Icon(ReaderGlyph.Chevron.icon, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Large title at the top of a page. */
@Composable
internal fun PageTitle(title: String) {
    Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
}

/** Smaller title of a section within a page. */
@Composable
internal fun SectionTitle(title: String) {
    Text(title, Modifier.semantics { heading() }, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
}

/** Offers the entry's website link to other apps through the system share sheet. */
internal fun shareArticle(context: Context, entry: Entry, language: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, entry.title)
        .putExtra(Intent.EXTRA_TEXT, readerShareUrl(entry))
    context.startActivity(Intent.createChooser(send, UiText.SHARE_ARTICLE.inLanguage(language)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
