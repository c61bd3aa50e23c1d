/*
 * Renders a rail that switches the list between releases and the other view, and stores the choice
 * in shared state. The value read for display is taken once per composition. The callback instead
 * compares against the live state through the qualified this.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AiModeRailItem(
  private val language: String,
  private val colors: AiColors,
  private val compact: Boolean,
  private val showsReleases: MutableState<Boolean>,
  private val state: LazyListState,
  private val onTabBar: (Boolean) -> Unit,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    val showsReleases = showsReleases.value
    AiModeRail(
      language = language,
      showsReleases = showsReleases,
      colors = colors,
      modifier = Modifier.padding(top = if (compact) 12.dp else 22.dp)
    ) { selectedReleases: Boolean ->
      if (selectedReleases != this@AiModeRailItem.showsReleases.value) {
        // This runs only on a real change: the list jumps to the first item before the mode flips,
        // so the new content starts at the top.
        state.requestScrollToItem(0)
        this@AiModeRailItem.showsReleases.value = selectedReleases
        // Every mode change also passes false to onTabBar.
        onTabBar(false)
      }
    }
  }
}
