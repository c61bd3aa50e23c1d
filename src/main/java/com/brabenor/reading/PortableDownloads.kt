/*
 * Shows a dialog for the given locale that lists downloadable portable packs next to the installed
 * ones, and renders image blocks taken from installed packs. On entry and on each locale change,
 * the installed list and then the offers are loaded on the IO dispatcher. Every install, update or
 * delete goes through change, which sets busy, runs the action, reloads the installed list and
 * then calls onChange. Picking an installed pack either hands its book to onBook or switches the
 * dialog to that pack's article list.
 */
package com.brabenor.reading

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PortableDownloads(store: PortableOffline, locale: String, onClose: () -> Unit, onChange: () -> Unit, onArticle: (Entry) -> Unit, onBook: (BookManifest) -> Unit) {
    var offers by remember { mutableStateOf<List<PortableOffer>>(emptyList()) }
    var installed by remember { mutableStateOf<List<InstalledPack>>(emptyList()) }
    // When non-null, the dialog shows this pack's articles instead of the lists, and the confirm
    // button clears it before it will close the dialog.
    var collection by remember { mutableStateOf<InstalledPack?>(null) }
    var busy by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<PortableCopy?>(null) }
    var offersFailed by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Installed packs are read before offers. A null result from loadPortableOffers sets
    // offersFailed and leaves offers empty. loading turns false only after both reads return.
    LaunchedEffect(locale) { installed = withContext(Dispatchers.IO) { store.installed(locale) }; offers = withContext(Dispatchers.IO) { loadPortableOffers(store, locale) }.also { offersFailed = it == null }.orEmpty(); loading = false }
    // Dismissal is ignored while busy. The confirm button acts as a back step whenever a
    // collection is open.
    AlertDialog({ if (!busy) onClose() }, confirmButton = { TextButton({ if (collection == null) onClose() else collection = null }, enabled = !busy) { PortableCloseLabel(locale) } }, title = { Text(collection?.title ?: PortableCopy.TITLE.text(locale)) }, text = { Column(Modifier.heightIn(max = 450.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val open = collection
        if (open != null) { for (article in open.articles) TextButton({ onArticle(article) }) { PortableEntryTitle(article) } } else {
        // An offer is matched to an installed pack by id. An equal revision shows the CURRENT
        // text, while any other case, including no installed pack, shows an install button whose
        // label depends on current. For example, 2_345_678 bytes displays as "2.3 MB", using the
        // default locale's decimal separator.
        offers.forEach { offer -> val current = installed.firstOrNull { it.id == offer.id }; Text(offer.title, style = MaterialTheme.typography.titleSmall); Text("%.1f MB".format(offer.bytes / 1_000_000.0), style = MaterialTheme.typography.labelSmall); if (current?.revision == offer.revision) Text(PortableCopy.CURRENT.text(locale)) else OutlinedButton(enabled = !busy, onClick = { change(scope, store, locale, { busy = it }, { error = it }, { installed = it }, onChange) { installPortableOffer(store, offer, locale) } }) { PortableInstallLabel(current, locale) } }
        if (installed.isNotEmpty()) Text(PortableCopy.INSTALLED.text(locale), style = MaterialTheme.typography.titleMedium)
        installed.forEach { pack -> TextButton({
            // Packs that yield a book open it directly, and all other packs open as an article
            // list inside this dialog.
            val book = pack.book()
            if (book != null) onBook(book) else collection = pack
        }) { PortableInstalledTitle(pack) }; TextButton(enabled = !busy, onClick = { change(scope, store, locale, { busy = it }, { error = it }, { installed = it }, onChange) { removePortableInstall(store, pack, locale) } }) { PortableDeleteLabel(locale) } }
        if (busy || loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The failure message waits until loading and any operation finish, so it never flashes
        // during the first load.
        if (!loading && !busy && offersFailed && installed.isEmpty()) Text(PortableCopy.FAILED.text(locale))
        // This is the error from the last change, which change clears when the next operation
        // starts.
        error?.let { Text(it.text(locale), color = MaterialTheme.colorScheme.error) }
        }
    }} )
}

@Composable
fun PortableAttachment(block: Block, store: PortableOffline, locale: String, index: Int, language: String, cache: OfflineCache, fallback: @Composable () -> Unit) {
    // Non-image blocks skip loading entirely.
    if (block.type != "image") { fallback(); return }
    // The bitmap starts as null and reloads whenever url, figure, locale or index change, so the
    // fallback shows until loading succeeds and stays if the result is null.
    val bitmap by produceState<Bitmap?>(null, block.url, block.figure, locale, index) { value = withContext(Dispatchers.IO) { portableAttachmentBitmap(block, store, locale, cache) } }
    val source = bitmap
    // A blank caption is replaced by the DIAGRAM text for the language. The block itself is passed
    // only when it has a diagram source.
    if (source == null) fallback() else BundledFigure(source, block.text.ifBlank { BookText.DIAGRAM.inLanguage(language) }, language, block.takeIf { it.diagramSource() != null }, cache)
}

// Runs a pack operation off the main thread, then refreshes the installed list; failures show as an error.
private fun change(scope: CoroutineScope, store: PortableOffline, locale: String, busy: (Boolean) -> Unit, error: (PortableCopy?) -> Unit, installed: (List<InstalledPack>) -> Unit, onChange: () -> Unit, action: suspend () -> Unit) {
    // Cancellation is rethrown so that a cancelled scope is not shown as a failure. onChange runs
    // only after the refreshed list is set, and busy is reset in every outcome.
    busy(true); error(null); scope.launch { try { withContext(Dispatchers.IO) { runPortableChange(action) }; installed(withContext(Dispatchers.IO) { store.installed(locale) }); onChange() } catch (e: CancellationException) { throw e } catch (e: Exception) { error(PortableCopy.FAILED) } finally { busy(false) } }
}
