/*
 * Draws a row's artwork by passing ResearchArtwork a copy of the entry whose cover is swapped for
 * the given illustration.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ResearchRowArtwork(entry: Entry, portable: PortableOffline, colors: ResearchColors, book: Boolean, illustration: String?) {
    // Book rows get a portrait 90 by 128 dp frame, others a landscape 104 by 76 dp one; a null
    // illustration leaves the copy without a cover.
    ResearchArtwork(entry.copy(coverUrl = illustration), portable, colors, Modifier.size(if (book) 90.dp else 104.dp, if (book) 128.dp else 76.dp), book)
}
