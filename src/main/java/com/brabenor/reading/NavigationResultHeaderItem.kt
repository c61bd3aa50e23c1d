/*
 * Renders the heading above the navigation results, titled as search results when a query is
 * active and as all resources otherwise.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class NavigationResultHeaderItem(
  private val hasQuery: Boolean,
  private val language: String,
  private val resultCount: (Int) -> String,
  private val results: List<DirectorySection>,
  private val colors: NavigationColors
) {
  @Composable
  fun LazyItemScope.content() {
    // The count is the sum of linkCount over all sections, so sections with 3 and 4 links give
    // resultCount(7), and an empty list gives resultCount(0).
    NavigationHeading((if (hasQuery) NavigationCopy.Results else NavigationCopy.AllResources).text(language), resultCount((results.sumOf { it.linkCount })), colors, Modifier.padding(top = 22.dp), "navigation-result-count")
  }
}
