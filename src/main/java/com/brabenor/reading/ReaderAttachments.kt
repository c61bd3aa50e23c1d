/*
 * Checks that downloaded published attachments are the text they claim to be, and lists them in
 * Compose with save and edit-copy actions. ReaderPublishedAttachments draws a title and one keyed
 * row per attachment. Each row checks the local cache off the main thread and shows a status
 * chosen from verification, licence, cache and network state. A button runs
 * PublicationFiles.prepare, then opens the system create-document picker; its callback copies the
 * cached bytes to the chosen URI and, for an edit copy, keeps that URI and opens it in an external
 * editor.
 */
package com.brabenor.reading

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Xml
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/**
 * Returns true only when the bytes decode as strict UTF-8, are non-blank and free of NUL after
 * dropping a BOM and leading whitespace, and fit the extension; any thrown decode or parse error
 * becomes false through runCatching.
 */
fun validPublishedFormat(extension: String, bytes: ByteArray): Boolean = runCatching {
    val text = bytes.decodeToString(throwOnInvalidSequence = true).removePrefix("\uFEFF").trimStart()
    if (text.isBlank() || '\u0000' in text) return@runCatching false
    when (extension) {
        "md" -> !text.startsWith("<!doctype html", ignoreCase = true) && !text.startsWith("<html", ignoreCase = true)
        "drawio" -> {
            // Documents carrying a DTD or entity declarations are rejected outright.
            if (text.contains("<!DOCTYPE", ignoreCase = true) || text.contains("<!ENTITY", ignoreCase = true)) return@runCatching false
            val parser = Xml.newPullParser().apply { setInput(text.reader()) }
            // Only the first element is checked: nextTag skips whitespace, and stray text before
            // it makes nextTag throw, which turns into false.
            parser.nextTag() == XmlPullParser.START_TAG && parser.name in setOf("mxfile", "mxGraphModel")
        }
        else -> false
    }
}.getOrDefault(false)

@Composable
fun ReaderPublishedAttachments(attachments: List<PublishedAttachment>, language: String) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(ReaderFileCopy.TITLE.text(language), style = MaterialTheme.typography.titleMedium)
        // Keying by url keeps each row's remembered state with its attachment when the list
        // changes order.
        attachments.forEach { attachment -> key(attachment.url) { ReaderPublishedAttachment(attachment, language) } }
    }
}

@Composable
private fun ReaderPublishedAttachment(attachment: PublishedAttachment, language: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val files = remember(context) { PublicationFiles(context) }
    val cached = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<ReaderFileCopy?>(null) }
    val busy = remember { mutableStateOf(false) }
    // These survive configuration changes while the picker is open; busy, status and cached start
    // again.
    val pendingEdit = rememberSaveable { mutableStateOf(false) }
    val savedCopy = rememberSaveable { mutableStateOf<String?>(null) }
    // Reruns whenever the attachment changes, reading the cache on the IO dispatcher.
    LaunchedEffect(files, attachment) { cached.value = withContext(Dispatchers.IO) { files.cached(attachment) != null } }

    fun openCopy(uri: Uri) {
        try {
            // Read and write grants let the editor change the user's copy; with no handler the row
            // shows NO_EDITOR.
            context.startActivity(Intent(Intent.ACTION_EDIT).setDataAndType(uri, "application/vnd.jgraph.mxfile").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        } catch (e: ActivityNotFoundException) {
            status.value = ReaderFileCopy.NO_EDITOR
        }
    }

    // MIME follows the extension: drawio gets the mxfile type, any other extension markdown.
    val create = ActivityResultContracts.CreateDocument(if (attachment.extension == "drawio") "application/vnd.jgraph.mxfile" else "text/markdown")
    val launcher = rememberLauncherForActivityResult(create) { uri ->
        val edit = pendingEdit.value
        // Cleared before the null check so a cancelled picker leaves no stale edit flag for the
        // next launch.
        pendingEdit.value = false
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            busy.value = true
            try {
                withContext(Dispatchers.IO) {
                    val source = files.cached(attachment) ?: error("Verified source missing")
                    // Mode "wt" truncates, so an older, longer file leaves no trailing bytes; a
                    // missing cache entry or null stream ends as FAILED.
                    context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(source) } ?: error("Cannot open destination")
                }
                if (edit) {
                    savedCopy.value = uri.toString()
                    openCopy(uri)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the scope stops normally instead of reporting
                // FAILED.
                throw e
            } catch (e: Exception) {
                status.value = ReaderFileCopy.FAILED
            } finally {
                busy.value = false
            }
        }
    }
    fun prepare(editCopy: Boolean) {
        scope.launch {
            busy.value = true
            status.value = null
            try {
                withContext(Dispatchers.IO) { files.prepare(attachment) }
                cached.value = true
                // An edit copy is renamed, e.g. "plan.drawio" becomes "plan-copy.drawio"; a name
                // without a dot keeps it whole plus the suffix.
                val name = attachment.name.let { if (editCopy) it.substringBeforeLast('.') + "-copy.drawio" else it }
                // Must be set before launch, since the picker callback reads it.
                pendingEdit.value = editCopy
                launcher.launch(name)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                status.value = ReaderFileCopy.FAILED
            } finally {
                busy.value = false
            }
        }
    }

    val descriptor = if (attachment.extension == "md") ReaderFileCopy.MARKDOWN else ReaderFileCopy.DRAWIO
    // The first matching case wins: an unverified attachment reads UNVERIFIED even when cached,
    // and the network is checked only when nothing is cached.
    val overall = when {
        !attachment.verified -> ReaderFileCopy.UNVERIFIED
        !attachment.canDownload && !attachment.canRedraw -> ReaderFileCopy.LICENSE
        cached.value -> ReaderFileCopy.CACHED
        !hasInternetNetwork(context) -> ReaderFileCopy.OFFLINE
        else -> ReaderFileCopy.FETCH
    }
    Text(descriptor.text(language), style = MaterialTheme.typography.titleSmall)
    attachment.file?.let { file ->
        Text(listOfNotNull(languageName(file.locale), attachment.revision).joinToString(" · "), style = MaterialTheme.typography.labelMedium)
    }
    Text(overall.text(language), style = MaterialTheme.typography.bodyMedium)
    if (attachment.canDownload) OutlinedButton({ prepare(false) }, enabled = !busy.value) { Text(ReaderFileCopy.SAVE.text(language)) }
    if (attachment.canRedraw) {
        OutlinedButton({ prepare(true) }, enabled = !busy.value) { Text(ReaderFileCopy.EDIT.text(language)) }
        // Shown only after an edit copy has been written, reopening that saved URI.
        savedCopy.value?.let { uri -> TextButton({ openCopy(Uri.parse(uri)) }, enabled = !busy.value) { Text(ReaderFileCopy.OPEN_EDITOR.text(language)) } }
    }
    // Holds the last failure or missing-editor notice; each prepare call clears it first.
    status.value?.let { Text(it.text(language), color = MaterialTheme.colorScheme.onSurfaceVariant) }
}
