/*
 * Shows the navigation empty state and tells NavigationEmpty whether any directory sections are
 * loaded; a null list and an empty list both count as none.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NavigationEmptyItem(
  private val language: String,
  private val colors: NavigationColors,
  private val sections: MutableState<List<DirectorySection>?>
) {
  @Composable
  fun LazyItemScope.content() {
    NavigationEmpty(!sections.value.isNullOrEmpty(), language, colors)
  }
}
