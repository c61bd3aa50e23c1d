/*
 * Renders the contact section as a lazy list item inside a ProfileChapter wrapper, passing it the
 * edition JSON and language.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal class ProfileContactItem(
    private val edition: JSONObject,
    private val language: String
) {
    @Composable
    fun LazyItemScope.Content() {
        ProfileChapter { ProfileContactSection(edition, language) }
    }
}
