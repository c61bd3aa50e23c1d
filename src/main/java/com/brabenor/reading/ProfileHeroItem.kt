/*
 * Renders the profile hero as a lazy list item, forwarding edition, language and the motion flag;
 * the caller-supplied jumpTo decides what happens when the hero's single callback fires.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class ProfileHeroItem(
    private val edition: JSONObject,
    private val language: String,
    private val motionEnabled: Boolean,
    private val jumpTo: (AboutChapter) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        // The hero's only action, "Explore my approach", requests AboutChapter.Method.
        ProfileHero(edition, language, motionEnabled) { jumpTo(AboutChapter.Method) }
    }
}
