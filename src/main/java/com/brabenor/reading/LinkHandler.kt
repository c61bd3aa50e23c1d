/*
 * Routes every URI the Compose UriHandler receives to the supplied openLink callback.
 */
package com.brabenor.reading

import androidx.compose.ui.platform.UriHandler

private class LinkHandler(val openLink: (String) -> Unit) : UriHandler {
    override fun openUri(uri: String) = openLink(uri)
}
