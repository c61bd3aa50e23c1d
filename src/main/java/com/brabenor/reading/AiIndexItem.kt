/*
 * Renders the index heading, with a title chosen by the releases mode and the active group, and
 * the index size as its count.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AiIndexItem(
  private val language: String,
  private val groups: Map<String, String>,
  private val activeGroup: String,
  private val index: List<Entry>,
  private val colors: AiColors,
  private val showsReleases: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    AiIndexHeading(
      title = if (showsReleases.value) {
        AiText.Releases.inLanguage(language)
      } else {
        groups[activeGroup] ?: AiText.Catalog.inLanguage(language)
      },
      count = index.size,
      language = language,
      colors = colors,
    )
  }
}
