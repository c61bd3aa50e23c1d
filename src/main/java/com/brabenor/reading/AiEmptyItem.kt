package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders AiEmpty using only language and colors. It keeps no state.
 */
private class AiEmptyItem(
  private val language: String,
  private val colors: AiColors,
) : @Composable LazyItemScope.() -> Unit {
  @Composable
  override fun invoke(item: LazyItemScope) {
    AiEmpty(language = language, colors = colors)
  }
}
