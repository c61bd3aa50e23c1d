/*
 * Renders the navigation index for the current directory sections, handing the formatters, the
 * count text builder and the select callback to NavigationIndex.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.text.NumberFormat

internal class NavigationIndexItem(
  private val language: String,
  private val colors: NavigationColors,
  private val resultCount: (Int) -> String,
  private val countFormat: NumberFormat,
  private val indexFormat: NumberFormat,
  private val select: (String) -> Unit,
  private val sections: MutableState<List<DirectorySection>?>
) {
  @Composable
  fun LazyItemScope.content() {
    // A null sections value, as before any load, reaches NavigationIndex as an empty list.
    NavigationIndex((sections.value ?: emptyList()), language, colors, resultCount, countFormat, indexFormat, select)
  }
}
