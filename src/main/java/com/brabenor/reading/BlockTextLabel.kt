package com.brabenor.reading

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shows a block's text as a button label. */
class BlockTextLabel(
    private val block: Block,
) {
    @Composable
    fun Label() {
        // Shows block.text unchanged, with no localization.
        Text(block.text)
    }
}
