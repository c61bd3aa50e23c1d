/*
 * Tears down a VideoView player when its Compose effect leaves. It clears the active flag,
 * unregisters the lifecycle observer, hides the controls, detaches the listeners and stops
 * playback.
 */
package com.brabenor.reading

import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class FilmPlayerDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val controller: MediaController,
    private val player: VideoView,
    private val activeState: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        activeState.value = false
        lifecycle.removeObserver(observer)
        controller.hide()
        // Listeners are detached before stopPlayback, so no prepare or error callback reaches
        // state that has been disposed.
        player.setOnPreparedListener(null)
        player.setOnErrorListener(null)
        player.stopPlayback()
    }
}
