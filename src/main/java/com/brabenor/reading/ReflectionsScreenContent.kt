/*
 * Renders the reflections screen as one scrolling lazy list: a header, an optional featured entry,
 * theme controls, and then either the notes or an empty state. ReflectionsScreenContent wraps the
 * list-building extension in a remembered lambda and passes it to a LazyColumn that uses the
 * caller's scroll state. reflectionsList emits items in a fixed order, each under a stable string
 * key. Which sections appear depends on whether featured, themes, active and notes are null or
 * empty.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.text.NumberFormat

/**
 * The scroll state is not among the remember keys, so the same builder is reused while the list
 * scrolls. Only a change in the displayed data or the callbacks produces a new one.
 */
@Composable
internal fun BoxScope.ReflectionsScreenContent(
        state: LazyListState,
        language: String,
        colors: ReflectionColors,
        onBack: () -> Unit,
        featured: Entry?,
        bookmarkedIds: Set<String>,
        onToggleBookmark: (Entry) -> Unit,
        onOpen: (Entry) -> Unit,
        themes: List<ReflectionTheme>,
        active: ReflectionTheme?,
        select: (String?) -> Unit,
        textCount: (Int) -> String,
        countFormat: NumberFormat,
        indexFormat: NumberFormat,
        notes: List<Entry>
) {
  // The remembered builder rebuilds only when reflection, theme, and callback inputs change.
  val content = remember(
      language,
      colors,
      onBack,
      featured,
      bookmarkedIds,
      onToggleBookmark,
      onOpen,
      themes,
      active,
      select,
      textCount,
      countFormat,
      indexFormat,
      notes,
  ) {
    fun LazyListScope.() {
      reflectionsList(
          featured = featured,
          themes = themes,
          active = active,
          notes = notes,
          language = language,
          colors = colors,
          onBack = onBack,
          bookmarkedIds = bookmarkedIds,
          onToggleBookmark = onToggleBookmark,
          onOpen = onOpen,
          select = select,
          textCount = textCount,
          countFormat = countFormat,
          indexFormat = indexFormat,
      )
    }
  }
  // Every item gets the 22dp side padding from contentPadding, the header included, and the test
  // tag names the scroll container for UI tests.
  LazyColumn(
    modifier = Modifier.fillMaxSize().testTag("catalog-content-scroll"),
    state = state,
    contentPadding = PaddingValues(start = 22.dp, top = 9.dp, end = 22.dp, bottom = 18.dp),
    content = content,
  )
}

private fun LazyListScope.reflectionsList(
    featured: Entry?,
    themes: List<ReflectionTheme>,
    active: ReflectionTheme?,
    notes: List<Entry>,
    language: String,
    colors: ReflectionColors,
    onBack: () -> Unit,
    bookmarkedIds: Set<String>,
    onToggleBookmark: (Entry) -> Unit,
    onOpen: (Entry) -> Unit,
    select: (String?) -> Unit,
    textCount: (Int) -> String,
    countFormat: NumberFormat,
    indexFormat: NumberFormat,
) {
  item(key = "reflections-header") {
    ReflectionsHeader(
        language = language,
        colors = colors,
        onBack = onBack,
    )
  }
  // When featured is null, no item is emitted under this key at all, so the picker moves up
  // directly beneath the header.
  featured?.let { item(key = "reflections-featured") {
    FeaturedReflection(
        entry = it,
        language = language,
        colors = colors,
        bookmarked = it.id in bookmarkedIds,
        onToggleBookmark = onToggleBookmark,
        onOpen = onOpen,
    )
  } }
  // The picker appears whenever any theme exists. The theme index below also requires that no
  // theme be active, so selecting a theme removes the index.
  if (themes.isNotEmpty()) {
    item(key = "reflection-theme-picker") {
      ReflectionThemePicker(
          themes = themes,
          theme = active,
          language = language,
          colors = colors,
          select = select,
      )
    }
  }
  if (active == null && themes.isNotEmpty()) {
    item(key = "reflections-themes") {
      ReflectionThemeIndex(
          themes = themes,
          language = language,
          colors = colors,
          resultCount = textCount,
          countFormat = countFormat,
          indexFormat = indexFormat,
          select = select,
      )
    }
  }
  if (notes.isNotEmpty()) {
    item(key = "reflections-index") {
      ReflectionIndexHeader(
          active = active,
          language = language,
          textCount = textCount,
          notes = notes,
          colors = colors,
      )
    }
    // Keys come from entry ids, so ids within notes must be distinct, because LazyColumn rejects
    // duplicate keys.
    items(count = notes.size, key = { index -> notes[index].id }) { index ->
      val entry = notes[index]
      ReflectionEntry(
          entry = entry,
          language = language,
          colors = colors,
          featured = false,
          bookmarked = entry.id in bookmarkedIds,
          onToggleBookmark = onToggleBookmark,
          onOpen = onOpen,
      )
      // Separate entries with a divider, except after the last one.
      if (entry.id != notes.last().id) {
        // The check compares ids rather than positions. For ids a, b and c, dividers follow a and
        // b but not c.
        HorizontalDivider(color = colors.line)
      }
    }
  } else if (featured == null) {
    // The empty item appears only when notes is empty and featured is null. A featured entry with
    // no notes shows the featured card and no empty state, and the theme controls still appear
    // whenever themes exist.
    item(key = "reflections-empty") {
      ReflectionEmpty(
          language = language,
          colors = colors,
      )
    }
  }
}
