/*
 * Renders one method chapter from a ProfileChapterText as a stack inside an outer column. The
 * inner padded column spaces its children 11.dp apart and grows past a 310.dp minimum height when
 * the text is longer. The closing rule sits outside that column, so it lands below the 28.dp
 * bottom padding. Only chapterIndex ties the overline number and the test tag to the chapter's
 * position.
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
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Body of one method chapter: an overline, a heading, a rule with a lead line,
// the body text, an optional keywords line, and a closing rule.
@Composable
internal fun MethodChapterBody(
    text: ProfileChapterText,
    chapterIndex: Int,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 310.dp)
                    .padding(vertical = 28.dp),
            verticalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            // chapterIndex is zero-based, so index 0 is passed to chapterNumber as 1.
            ChapterOverline("${chapterNumber(chapterIndex + 1)}  /  ${text.tag}")
            // Marked as a heading for accessibility. The tag uses the raw index, so the first
            // chapter is tagged "about-method-body-0".
            Text(
                text = text.title,
                modifier =
                    Modifier
                        .semantics { heading() }
                        .testTag("about-method-body-$chapterIndex"),
                color = ProfileInk,
                fontSize = 34.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 39.sp,
            )
            // Grouping the rule with the lead row keeps the outer 11.dp spacing from separating
            // them, so only the row's 9.dp padding does.
            Column {
                ChapterRule()
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // alignByBaseline on both texts lines the chevron up with the first baseline
                    // of the lead, overriding the row's Top alignment for these children.
                    Text(
                        text = "›",
                        modifier = Modifier.alignByBaseline(),
                        color = ProfileInk,
                        fontSize = 15.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                    Text(
                        text = text.lead,
                        modifier = Modifier.alignByBaseline(),
                        color = ProfileMuted,
                        fontSize = 15.sp,
                        fontFamily = FontFamily.Monospace,
                        lineHeight = 21.sp,
                    )
                }
            }
            Text(
                text = text.body,
                color = ProfileMuted,
                fontSize = 15.sp,
                lineHeight = 22.sp,
            )
            // Empty or whitespace-only keywords skip this line entirely, and spacedBy adds no gap
            // for the missing child.
            if (text.keywords.isNotBlank()) {
                ChapterOverline(
                    text.keywords,
                    modifier = Modifier.padding(top = 5.dp),
                )
            }
        }
        // This rule sits outside the padded column, so it follows the bottom padding rather than
        // the 11.dp spacing.
        ChapterRule()
    }
}
