/*
 * Keeps a language and color set, then renders AiEmpty with them as a lazy list item.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AiEmptyItem(
  private val language: String,
  private val colors: AiColors,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    AiEmpty(language = language, colors = colors)
  }
}
