/*
 * Renders the featured entry as a lazy list item: a heading label above one UpdatesArticle, spaced
 * 9dp apart. The bookmark state comes from bookmarkedIds. Opening and bookmarking go back through
 * the caller's callbacks.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class UpdatesFeaturedItem(
    private val layoutGap: Float,
    private val language: String,
    private val colors: UpdatesColors,
    private val featured: Entry,
    private val portable: PortableOffline,
    private val bookmarkedIds: Set<String>,
    private val onToggleBookmark: (Entry) -> Unit,
    private val onOpen: (Entry) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The test tag lets UI tests find the featured block. layoutGap sets its distance from the
        // item above.
        Column(
            modifier = Modifier.padding(top = layoutGap.dp).testTag("updates-featured"),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // Marked as a heading so accessibility services can jump to this section.
            Text(
                UpdatesText.FEATURED.inLanguage(language),
                modifier = Modifier.semantics { heading() },
                color = colors.action,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The Boolean arguments are positional. The bookmark flag is true only when
            // featured.id is in bookmarkedIds, re-checked on each composition, and opening is
            // bound to the featured entry.
            UpdatesArticle(
                featured,
                language,
                colors,
                portable,
                true,
                false,
                false,
                bookmarkedIds.contains(featured.id),
                onToggleBookmark,
                { onOpen(featured) },
            )
        }
    }
}
