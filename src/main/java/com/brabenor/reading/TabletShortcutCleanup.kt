/*
 * Clears the session's tablet shortcut when the disposable effect that returned this result leaves
 * composition.
 */
package com.brabenor.reading

import androidx.compose.runtime.DisposableEffectResult

private class TabletShortcutCleanup(private val session: ReadingSession) : DisposableEffectResult {
    override fun dispose() {
        session.tabletShortcut = null
    }
}
