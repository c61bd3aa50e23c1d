/*
 * Shows ReaderGlyph.Search as a Material icon with no content description.
 */
package com.brabenor.reading

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
private fun SearchIcon() = Icon(ReaderGlyph.Search.icon, contentDescription = null)
