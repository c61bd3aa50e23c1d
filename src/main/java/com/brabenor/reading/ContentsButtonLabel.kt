/*
 * Builds the contents button's label: an 18 dp list icon, an 8 dp gap and the CONTENTS text in the
 * given language, laid out in the RowScope that a TextButton's content slot supplies.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Label for the outline button on loaded article content. */
class ContentsButtonLabel(
    private val language: String,
) {
    @Composable
    fun RowScope.Label() {
        // No content description, since the text beside it already names the button.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(UiText.CONTENTS.inLanguage(language))
    }
}
