package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

private class ProfileHeroItem(
    private val edition: JSONObject,
    private val language: String,
    private val motionEnabled: Boolean,
    private val jumpTo: (AboutChapter) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // The hero's only action always requests AboutChapter.Journey through jumpTo, never
        // another chapter.
        ProfileHero(edition, language, motionEnabled) { jumpTo(AboutChapter.Journey) }
    }
}
