/*
 * Draws the frame around a text field's inner editor: a rounded, bordered row with a search icon,
 * a placeholder prompt and a clear button. The class implements a composable function type that
 * takes the inner field, so an instance can be passed wherever such a wrapper lambda is expected.
 * Focus comes from a shared MutableState that the caller must keep updated. The query arrives as a
 * plain value. Clearing only calls onQuery with an empty string, so the caller must feed that back
 * as the new query before the prompt reappears and the button disappears.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * query is a plain String fixed at construction, so the empty and non-empty branches reflect the
 * value this instance was built with. focused is read as state, so the border and icon tint update
 * whenever it changes.
 */
internal class ExploreSearchBarField(
    private val shape: RoundedCornerShape,
    private val colors: ExploreColors,
    private val query: String,
    private val focused: MutableState<Boolean>,
    private val onQuery: (String) -> Unit,
    private val prompt: String,
    private val language: String,
) : @Composable ((@Composable () -> Unit) -> Unit) {
    @Composable
    override fun invoke(innerField: @Composable () -> Unit) {
        // The end padding drops from 14dp to 2dp while the 44dp clear button is shown, since that
        // button's own area fills the trailing space.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .clip(shape)
                .background(colors.field)
                .border(1.dp, if (focused.value) colors.action else colors.line, shape)
                .padding(start = 14.dp, end = if (query.isEmpty()) 14.dp else 2.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                ReaderGlyph.Search.icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (focused.value) colors.action else colors.prompt,
            )
            // weight(1f) gives this box the width left after the icon and clear button. The prompt
            // and the editor are stacked in the same box at TopStart, so the prompt sits where
            // typed text will start.
            Box(
                Modifier.weight(1f).padding(vertical = 9.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                if (query.isEmpty()) {
                    Text(
                        prompt,
                        color = colors.prompt,
                        fontSize = 16.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The inner field is drawn after the prompt, so it lies on top of it.
                innerField()
            }
            if (query.isNotEmpty()) {
                // Keyed on onQuery, the same click lambda survives recompositions until the
                // callback itself changes.
                val onClear = remember(onQuery) { { onQuery("") } }
                IconButton(
                    onClick = onClear,
                    modifier = Modifier.size(44.dp).testTag("library-search-clear"),
                ) {
                    // Unlike the decorative search icon, this icon gets a description localized to
                    // the given language.
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = UiText.CLEAR_SEARCH.inLanguage(language),
                        modifier = Modifier.size(18.dp),
                        tint = colors.prompt,
                    )
                }
            }
        }
    }
}
