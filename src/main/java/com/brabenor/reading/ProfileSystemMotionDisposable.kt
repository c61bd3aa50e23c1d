/*
 * Removes a lifecycle observer from its lifecycle when the Compose effect that returned this
 * result is disposed.
 */
package com.brabenor.reading

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class ProfileSystemMotionDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() = lifecycle.removeObserver(observer)
}
