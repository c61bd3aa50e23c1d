/*
 * Wraps hasReadingPosition as an (Entry) -> Boolean function object bound to one SharedPreferences
 * instance.
 */
package com.brabenor.reading

import android.content.SharedPreferences

private class HasReadingPosition(
    private val preferences: SharedPreferences
) : (Entry) -> Boolean { override fun invoke(entry: Entry): Boolean = hasReadingPosition(preferences, entry) }
