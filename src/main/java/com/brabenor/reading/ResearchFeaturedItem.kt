/*
 * Builds the featured block at the top of the research list: a small heading followed by one
 * ResearchRow for the lead entry. Options, bookmarks and callbacks are fixed when the instance is
 * built. figureCovers is held as State and read during composition, so a later change to the
 * covers recomposes the row.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ResearchFeaturedItem(
    private val language: String,
    private val colors: ResearchColors,
    private val lead: Entry,
    private val portable: PortableOffline,
    private val stackArtwork: Boolean,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val onOpen: (Entry) -> Unit,
    private val figureCovers: State<ResearchFigureCovers?>
) {
    /**
     * The lead row is marked bookmarked when lead.id is in bookmarkedIds, and opening it always
     * reports the lead entry to onOpen.
     */
    @Composable
    fun invoke(
        scope: LazyItemScope
    ) {
        // The test tag lets UI tests find the block; the heading and row sit 9 dp apart below a 22
        // dp top gap.
        Column(
            modifier = Modifier.padding(top = 22.dp).testTag("research-featured"),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // Marked as a heading in semantics so accessibility services can jump to it; the label
            // is the Recent text in the current language, drawn in the action color.
            Text(
                text = ResearchText.Recent.inLanguage(language),
                modifier = Modifier.semantics { heading() },
                color = colors.action,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Featured row: not compact, never shown as selected.
            ResearchRow(
                lead,
                language,
                colors,
                portable,
                figureCovers.value,
                true,
                false,
                false,
                stackArtwork,
                lead.id in bookmarkedIds,
                onToggleBookmark,
                { onOpen(lead) }
            )
        }
    }
}
