package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class UpdatesMastheadItem(
    private val language: String,
    private val colors: UpdatesColors,
    private val compact: Boolean,
    private val showTrace: Boolean,
    private val selectedId: String?,
    private val mastheadVisibleState: State<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // The trace animation stops whenever an entry is selected, even while mastheadVisibleState
        // is true; both are re-read on each composition.
        UpdatesMasthead(
            language = language,
            colors = colors,
            compact = compact,
            showTrace = showTrace,
            animate = mastheadVisibleState.value && selectedId == null,
        )
    }
}
