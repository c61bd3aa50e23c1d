/*
 * Renders AiFacetRail as a lazy list item from the captured groups, active group and colors, and
 * writes each selection into a shared filter state.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AiFacetRailItem(
  private val language: String,
  private val groups: Map<String, String>,
  private val activeGroup: String,
  private val colors: AiColors,
  private val filter: MutableState<String>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    AiFacetRail(
      language = language,
      groups = groups,
      activeGroup = activeGroup,
      colors = colors,
      onSelect = { selected: String -> filter.value = selected },
    )
  }
}
