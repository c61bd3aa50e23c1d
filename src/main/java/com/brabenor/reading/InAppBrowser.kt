/*
 * Shows a web page full screen under a bar with close, page title and open-in-browser controls.
 * Two remembered values, the last finished page and its title, are written by the WebView client
 * and read by the bar. Both reset when a different url is passed.
 */
package com.brabenor.reading

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Full-screen web page over the app, opened for web links that are not catalog entries. The bar
 * shows the current page's title, closes the browser and hands the page to an outside browser.
 */
@Composable
internal fun InAppBrowser(url: String, language: String, onClose: () -> Unit) {
    val context = LocalContext.current
    // Holds the most recently finished page, which can differ from url after in-page navigation.
    var current by remember(url) { mutableStateOf(url) }
    // The host of the starting url is the title until a page reports a non-blank one. A url
    // without a host gives an empty title.
    var title by remember(url) { mutableStateOf(Uri.parse(url).host.orEmpty()) }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).testTag("in-app-browser")) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClose) { Icon(Icons.Filled.Close, UiText.BACK.inLanguage(language)) }
            Text(title, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            TextButton({
                try {
                    // Hands off the current page rather than the starting url. If no app can
                    // handle the intent, a short toast is shown instead.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(current)))
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(context, UiText.NO_BROWSER.inLanguage(language), Toast.LENGTH_SHORT).show()
                }
            }) { Text(UiText.OPEN_BROWSER.inLanguage(language), maxLines = 1) }
        }
        // The factory runs once per WebView, and weight(1f) gives the page all the height below
        // the bar.
        AndroidView(
            factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    // With a WebViewClient set, links keep loading inside this WebView, and each
                    // finished page updates current and title.
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, page: String) {
                            current = page
                            view.title?.takeIf(String::isNotBlank)?.let { text -> title = text }
                        }
                    }
                    // The update block loads url only while the WebView reports no url, and
                    // onRelease destroys the WebView when it leaves composition.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxWidth().weight(1f),
            update = { if (it.url == null) it.loadUrl(url) },
            onRelease = { it.destroy() },
        )
    }
}
