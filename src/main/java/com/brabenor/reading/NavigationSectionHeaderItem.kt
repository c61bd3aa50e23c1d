/*
 * Renders the heading for one directory section, showing its title and its link count as text.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

internal class NavigationSectionHeaderItem(
  private val section: DirectorySection,
  private val resultCount: (Int) -> String,
  private val colors: NavigationColors
) {
  @Composable
  fun LazyItemScope.content() {
    // The test tag joins a fixed prefix to the section id, so UI tests can find each section
    // heading by its id.
    NavigationHeading(section.title, resultCount(section.linkCount), colors, Modifier.padding(top = 22.dp).testTag("navigation-section-" + section.id))
  }
}
