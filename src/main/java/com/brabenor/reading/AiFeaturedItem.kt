/*
 * Draws a featured section as a lazy list item: a heading label above a single AiEntryRow for the
 * lead entry. All inputs are fixed when the object is built, so the bookmark and selection flags
 * come from the snapshot passed in. Taps and bookmark toggles leave through the given callbacks.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AiFeaturedItem(
  private val language: String,
  private val colors: AiColors,
  private val lead: Entry,
  private val portable: PortableOffline,
  private val compact: Boolean,
  private val selectedId: String?,
  private val largeText: Boolean,
  private val bookmarkedIds: Set<String>,
  private val onToggleBookmark: (Entry) -> Unit,
  private val onOpen: (Entry) -> Unit,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    Column(
      modifier = Modifier
        .padding(top = 22.dp)
        .testTag("ai-featured"),
      verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
      // Marked as a semantics heading so accessibility services can jump to this section label.
      Text(
        AiText.Featured.inLanguage(language),
        modifier = Modifier.semantics { heading() },
        color = colors.action,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
      )
      // Compact mode hides metadata and is the only mode where the row can be active, so a
      // matching selectedId with compact false still gives active false.
      AiEntryRow(
        entry = lead,
        language = language,
        colors = colors,
        portable = portable,
        showMeta = !compact,
        compact = compact,
        active = compact && lead.id == selectedId,
        largeText = largeText,
        bookmarked = lead.id in bookmarkedIds,
        onToggleBookmark = onToggleBookmark,
        onClick = { onOpen(lead) },
      )
    }
  }
}
