/*
 * Lays out a profile section as a divider in the ProfileRule color above a full-width column that
 * stacks the caller's content from the top start, padded 36dp above and below.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ProfileChapter(content: @Composable () -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Drawn outside the padded column, so the divider sits flush at the chapter's top edge and
        // the 36dp gap falls below it.
        ProfileHairline()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = { content() },
        )
    }
}

@Composable
internal fun ProfileHairline() {
    HorizontalDivider(color = ProfileRule)
}
