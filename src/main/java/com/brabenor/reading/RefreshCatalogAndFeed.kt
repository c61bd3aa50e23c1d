/*
 * Refreshes the catalog and discovery feed at once and publishes the results into Compose state.
 * Both loads start on Dispatchers.IO in the given scope. Only non-null results are written, so a
 * failed load leaves the previous state value in place. The feed is fetched even when
 * refreshDiscover is false; that flag only affects the failure check.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun refreshCatalogAndFeed(
    scope: CoroutineScope,
    reportFailure: Boolean,
    refreshDiscover: Boolean,
    current: Catalog,
    context: Context,
    selectedLanguage: String,
    refreshed: MutableState<Catalog?>,
    discovery: MutableState<DiscoveryFeed?>,
    refreshFailed: MutableState<Boolean>,
) {
    val pendingCatalog =
        scope.async(Dispatchers.IO) { current.pendingCatalog(context, selectedLanguage) }
    val pendingDiscovery =
        scope.async(Dispatchers.IO) { pendingFeed(context, selectedLanguage) }
    // The catalog is awaited first, so its state can update while the feed is still loading.
    val catalog = pendingCatalog.await()
    catalog?.let { refreshed.value = it }
    val feed = pendingDiscovery.await()
    feed?.let { discovery.value = it }
    // Failure counts only when requested and the catalog, or a requested feed, is missing.
    refreshFailed.value =
        reportFailure && !(catalog != null && (!refreshDiscover || feed != null))
}
