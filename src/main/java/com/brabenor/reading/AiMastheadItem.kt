/*
 * Renders AiMasthead as a lazy list item and reads the shared visibility state during composition,
 * so the masthead follows changes to that state.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class AiMastheadItem(
  private val language: String,
  private val compact: Boolean,
  private val showEmblem: Boolean,
  private val selectedId: String?,
  private val colors: AiColors,
  private val mastheadVisible: State<Boolean>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    val mastheadVisible = mastheadVisible.value
    // Shown only while visibility is true and no entry is selected; any non-null selectedId hides
    // it.
    AiMasthead(
      language = language,
      compact = compact,
      showEmblem = showEmblem,
      visible = mastheadVisible && selectedId == null,
      colors = colors,
    )
  }
}
