/*
 * Suspends on DiscoveryFeed.refresh, passing the selected language as locale.
 */
package com.brabenor.reading

import android.content.Context

suspend fun pendingFeed(context: Context, selectedLanguage: String) =
    DiscoveryFeed.refresh(
        context = context,
        locale = selectedLanguage,
    )
