/*
 * Draws a book cover sized from the enclosing box's width. The blockchain book always uses a
 * bundled drawable. The other book shows the entry's own cover through EntryCover when a non-blank
 * cover URL exists, and otherwise draws a jacket from the title and version.
 */
package com.brabenor.reading

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxWithConstraintsScope.DiscoverBookFaceContent(
    book: DiscoverBook,
    entry: Entry?,
    portable: PortableOffline,
    title: String,
    version: String
) {
    // Cover width follows the available space, kept between 24dp and 96dp
    val width = (maxWidth - 24.dp).coerceIn(24.dp, 96.dp)
    val shape = RoundedCornerShape(3.dp)
    // Height is 1.43 times width; for maxWidth 100dp the width is 76dp and the height is about
    // 108.7dp.
    val cover = Modifier
        .size(width, width * 1.43f)
        .shadow(
            elevation = 8.dp,
            shape = shape
        )
        .clip(shape)
    if (book == DiscoverBook.Blockchain) {
        Image(
            painter = painterResource(R.drawable.blockchain_cover),
            contentDescription = null,
            modifier = cover,
            contentScale = ContentScale.Fit
        )
    } else {
        val path = entry?.coverUrl
        // A missing entry or a null or blank URL all fall back to the drawn jacket, so EntryCover
        // only receives entries with a usable path.
        if (entry == null || path == null || path.isBlank()) {
            DiscoverStakeholderJacket(
                title,
                version,
                width,
                cover
            )
        } else {
            EntryCover(
                entry,
                cover,
                ContentScale.Fit,
                portable
            )
        }
    }
}
