package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Rows of the reflections list that ReflectionsScreenContent names: the back button over the
// masthead, the featured entry under its label, and the index heading with the visible count.
@Composable
internal fun ReflectionsHeader(language: String, colors: ReflectionColors, onBack: () -> Unit) {
    Column(Modifier.padding(top = 6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        ReflectionBack(language, colors, onBack)
        ReflectionMasthead(language, colors)
    }
}

@Composable
internal fun FeaturedReflection(entry: Entry, language: String, colors: ReflectionColors, bookmarked: Boolean, onToggleBookmark: (Entry) -> Unit, onOpen: (Entry) -> Unit) {
    Column(Modifier.padding(top = 22.dp).testTag("reflections-featured"), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Text(ReflectionCopy.Featured.text(language), Modifier.semantics { heading() }, color = colors.action, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        ReflectionEntry(entry, language, colors, true, bookmarked, onToggleBookmark, onOpen)
    }
}

// With a theme chosen the heading names it; otherwise it covers all reflections.
@Composable
internal fun ReflectionIndexHeader(active: ReflectionTheme?, language: String, textCount: (Int) -> String, notes: List<Entry>, colors: ReflectionColors) {
    ReflectionIndexHeading(active?.title ?: ReflectionCopy.AllReflections.text(language), textCount(notes.size), colors, Modifier.padding(top = 28.dp))
}
