/*
 * Wraps a UriHandler as a string callback that opens each link passed to it.
 */
package com.brabenor.reading

import androidx.compose.ui.platform.UriHandler

private class ReaderTextBlockFollowLink(
    private val uriHandler: UriHandler,
) : (String) -> Unit {
    override fun invoke(link: String) {
        uriHandler.openUri(link)
    }
}
