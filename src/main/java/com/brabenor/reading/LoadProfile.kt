/*
 * Reads a bundled JSON asset as UTF-8 and parses it, capturing any thrown error in a failed
 * Result.
 */
package com.brabenor.reading

import android.content.Context
import org.json.JSONObject

internal suspend fun loadProfile(context: Context): Result<JSONObject> = runCatching {
    context.assets.open("reader/about-profile.json").bufferedReader(Charsets.UTF_8).use { reader ->
        JSONObject(reader.readText())
    }
}
