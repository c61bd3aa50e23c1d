/*
 * Suspend effect that refreshes the offline cache's pack usage only when remoteState already holds
 * a loaded article; otherwise it does nothing.
 */
package com.brabenor.reading

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class RemoteRefreshEffect(
    private val offlineCache: OfflineCache,
    private val remoteState: State<LoadedArticle?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (remoteState.value != null) offlineCache.refreshPackUsage()
    }
}
