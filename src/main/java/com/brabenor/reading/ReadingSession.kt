/*
 * ViewModel holding the reading screen's active book and opened entry as Compose state, plus a
 * search session and a key handler.
 */
package com.brabenor.reading

import android.view.KeyEvent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

internal class ReadingSession : ViewModel() {
    var activeBook by mutableStateOf<BookManifest?>(null)
    var openedEntry by mutableStateOf<Entry?>(null)
    val search = ReaderSearchSession()
    /**
     * This is a plain field, so assigning it triggers no recomposition.
     */
    var tabletShortcut: ((KeyEvent) -> Boolean)? = null
}
