/*
 * Wraps DiscoveryFeed.local, which may give no feed (null).
 */
package com.brabenor.reading

import android.content.Context

fun localFeed(context: Context, selectedLanguage: String): DiscoveryFeed? =
    DiscoveryFeed.local(context, selectedLanguage)
