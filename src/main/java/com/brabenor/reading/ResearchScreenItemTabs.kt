/*
 * Places the section tabs in a lazy list, handing openSection straight through to ResearchTabs.
 */
package com.brabenor.reading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ResearchTabsItem(language: String, section: String, colors: ResearchColors, compact: Boolean, openSection: (String) -> Unit) {
    ResearchTabs(language, section, colors, compact, openSection)
}
