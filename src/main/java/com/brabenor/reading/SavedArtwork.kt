package com.brabenor.reading

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

// Cover art for a saved entry; two bundled books get dedicated artwork, the stakeholder jacket keeps a 1:1.43 ratio.
@Composable fun SavedArtwork(entry: Entry, portable: PortableOffline, modifier: Modifier, report: Boolean, detail: Boolean = false) { val palette = savedPalette(); val clip = if (report) (if (detail) RoundedCornerShape(12.dp) else RoundedCornerShape(10.dp)) else RoundedCornerShape(6.dp); val base = modifier.clip(clip).background(palette.icon).then(if (report) Modifier else Modifier.border(1.dp, palette.line, clip)); when (entry.id) { "books:stakeholder-capital" -> BoxWithConstraints(base, contentAlignment = Alignment.Center) { val jacketWidth = minOf(maxWidth, maxHeight / 1.43f); DiscoverStakeholderJacket(entry.title, entry.version.ifBlank { "V1.0 \u00b7 H03" }, jacketWidth, Modifier.size(jacketWidth, jacketWidth * 1.43f)) }; "books:blockchain" -> Image(painterResource(R.drawable.blockchain_cover), null, base, contentScale = ContentScale.Fit); else -> EntryCover(entry, base, if (entry.section == "books") ContentScale.Fit else ContentScale.Crop, portable) } }
