/*
 * Renders the top block of a navigation lazy list: a search field bound to the shared query state,
 * an optional notice that earlier directory data is still shown, and a category picker. The
 * MutableState holders are read during composition, so changes to the query, refresh flags,
 * sections or category recompose this item. Category choices go out through the select callback.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class NativeLinksColumnItem(
  private val query: MutableState<String>,
  private val language: String,
  private val colors: NavigationColors,
  private val select: (String) -> Unit,
  private val refreshFailed: MutableState<Boolean>,
  private val refreshing: MutableState<Boolean>,
  private val sections: MutableState<List<DirectorySection>?>,
  private val category: MutableState<String>
) {
  @Composable
  fun LazyItemScope.content() {
    Column(
      modifier = Modifier.padding(top = 22.dp),
      verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
      // Typing writes straight into the shared query state, which is also what the field displays.
      NavigationSearch(query.value, { query.value = it }, language, colors)
      val directory = sections.value
      // The notice needs a failed refresh that has finished and sections still on hand:
      // failed=true, refreshing=false and one section shows it, while a null or empty list hides
      // it.
      if (refreshFailed.value && !refreshing.value && !directory.isNullOrEmpty()) {
        Text(NavigationCopy.Retained.text(language), Modifier.fillMaxWidth().testTag("navigation-sync-status").semantics { liveRegion = LiveRegionMode.Polite }, colors.prompt, fontSize = 12.sp, lineHeight = 17.sp)
      }
      val directorySections = sections.value
      if (!directorySections.isNullOrEmpty()) {
        NavigationCategoryPicker(directorySections ?: emptyList(), category.value, language, colors, select)
      }
    }
  }
}
