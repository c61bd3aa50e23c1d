/*
 * Shows the search status under the explore results. While the snapshot is null or not complete,
 * it shows a spinner and the searching text in a polite live region. Once the search is complete,
 * it shows the no-results message, or, if there are results and the index is incomplete, a notice.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SearchStatusItem(
    private val snapshot: ReaderSearchSnapshot?,
    private val visible: List<Entry>,
    private val language: String,
    private val colors: ExploreColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) { val incomplete = snapshot?.incompleteIndex == true
        if (snapshot?.complete == true) {
            // With results and a complete index nothing is drawn; with results but an incomplete
            // index only the notice text appears.
            if (visible.isEmpty()) ExploreNoResults(incomplete, language, colors)
            else if (incomplete) Text(
                ExploreCopy.Incomplete.text(language),
                Modifier.padding(top = 16.dp),
                colors.prompt,
                13.sp,
                lineHeight = 19.sp,
            )
        } else Row(
            // Announce the in-progress search politely to accessibility services
            Modifier.padding(top = 18.dp).semantics { liveRegion = LiveRegionMode.Polite },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            CircularProgressIndicator(
                Modifier.size(15.dp),
                color = colors.action,
                strokeWidth = 2.dp,
            )
            Text(
                ExploreCopy.Searching.text(language),
                color = colors.prompt,
                fontSize = 13.sp,
            )
        }
    }
}
