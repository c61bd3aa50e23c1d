/*
 * Lays out one journey chapter as a full-width column: a padded block of at least 280dp holds a
 * large numeral beside an overline, then a heading title and muted body text, with a rule drawn
 * below that block. The chapter index feeds both the numeral and the test tags, and isCurrent only
 * changes the title's tag.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The body of a journey chapter: its number, overline, title, description and closing rule.
 */
@Composable
internal fun JourneyChapterBody(text: ProfileChapterText, chapter: Int, isCurrent: Boolean) {
    // The tag carries the chapter index, so chapter 2 becomes "about-experience-body-2" and tests
    // can find each chapter.
    Column(
        modifier = Modifier.fillMaxWidth().testTag("about-experience-body-$chapter"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A minimum height gives every chapter block the same size above the rule.
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(min = 280.dp)
                .padding(vertical = 26.dp),
            verticalArrangement = Arrangement.spacedBy(11.dp),
            horizontalAlignment = Alignment.Start,
        ) {
        // Both children use alignByBaseline, so the 42sp numeral and the overline line up on their
        // text baseline rather than their top edges.
        Row(
            // The chapter-numeral group.
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                // The visible chapter number, derived from the 1-based chapter index.
                text = chapterNumber(chapter + 1),
                // Decorative, so its semantics are cleared.
                modifier = Modifier.alignByBaseline().clearAndSetSemantics { },
                color = ProfileInk,
                fontSize = 42.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-2).sp,
                lineHeight = 46.sp,
            )
            ChapterOverline(
                text.tag,
                modifier = Modifier.alignByBaseline(),
            )
        }
        // When isCurrent is true, the tag "about-experience-current" replaces the indexed title
        // tag, so that chapter's title is not found under "about-experience-title-N".
        Text(
            text = text.title,
            modifier = Modifier.semantics { heading() }.testTag(if (isCurrent) "about-experience-current" else "about-experience-title-$chapter"),
            color = ProfileInk,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = TextUnit.Unspecified,
            lineHeight = 27.sp,
        )
        // A longer body makes the block taller than its minimum height.
        Text(
            text = text.body,
            color = ProfileMuted,
            fontSize = 15.sp,
            lineHeight = 22.sp,
        )
        }
        // ChapterRule sits outside the padded column, so the 26dp vertical padding lies above the
        // rule and not below it.
        ChapterRule()
    }
}
