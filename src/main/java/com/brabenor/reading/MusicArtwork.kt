package com.brabenor.reading

// The in-memory cover cache and the cover download the music screens call.

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.net.HttpURLConnection
import java.net.URL

internal class MusicArtworkCache : LruCache<String, Bitmap>(24)

// Fetches and decodes a cover; a failed fetch or an undecodable file gives null and is not cached.
internal fun loadMusicArtwork(url: String): Bitmap? = runCatching {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 10_000
    connection.readTimeout = 10_000
    try {
        connection.inputStream.use(BitmapFactory::decodeStream)
    } finally {
        connection.disconnect()
    }
}.getOrNull()?.also { musicArtworkCache.put(url, it) }
