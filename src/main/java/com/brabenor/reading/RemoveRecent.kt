/*
 * Adapts removeRecent into an (Entry) -> Unit callback bound to the recent-id list, the read-date
 * map and the preferences it updates.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

private class RemoveRecent(
    private val recentIds: MutableState<List<String>>,
    private val readDates: MutableState<Map<String, Long>>,
    private val preferences: SharedPreferences
) : (Entry) -> Unit {
    override fun invoke(entry: Entry) {
        removeRecent(recentIds, readDates, preferences, entry)
    }
}
