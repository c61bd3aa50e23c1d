/*
 * Renders the method section as a lazy list item, handing edition, language, motion flag and the
 * constructor's LazyListState to it directly, with no ProfileChapter wrapper around the section.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class ProfileMethodItem(
    private val edition: JSONObject,
    private val language: String,
    private val motionEnabled: Boolean,
    private val state: LazyListState
) {
    @Composable
    fun LazyItemScope.Content() {
        ProfileMethodSection(edition, language, motionEnabled, state)
    }
}
