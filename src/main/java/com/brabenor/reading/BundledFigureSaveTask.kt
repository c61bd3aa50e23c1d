/*
 * Runs a figure export as a suspending step: it raises the saving flag, does the file work on the
 * IO dispatcher, then records the outcome in the error flag and lowers the saving flag.
 */
package com.brabenor.reading

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class BundledFigureSaveTask(
    private val savingState: MutableState<Boolean>,
    private val context: Context,
    private val path: String,
    private val uri: Uri,
    private val exportErrorState: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        savingState.value = true
        val success = withContext(Dispatchers.IO) {
            BundledFigureSaveWriter(context, path, uri)()
        }
        // The error flag is set on failure and cleared on success, so each run replaces the
        // previous result.
        exportErrorState.value = !success
        savingState.value = false
    }
}
