package com.brabenor.reading

import android.content.Context
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val MusicDirectory = "https://reader-media.example/media/music/"
private const val MusicPrepareTimeoutMillis = 6_000L
private val MusicCoverName = Regex("""[a-z0-9-]+\.(?:jpg|jpeg|png|webp)""")

fun musicTitle(language: String): String =
    localized(language, "我在听", "In rotation", "最近聴いている音楽", "요즘 듣는 음악", "เพลงที่ฟังช่วงนี้", "Nhạc tôi đang nghe", "Sedang saya dengarkan")

class ReaderMusic(context: Context) {
    private val player = ExoPlayer.Builder(context).build().apply {
        repeatMode = Player.REPEAT_MODE_ALL
        volume = 0.72f
        addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only the first READY after a prepare sets playing from playWhenPrepared, so
                // later READY transitions after buffering do not override a pause.
                if (playbackState == Player.STATE_READY && !preparedOnce) {
                    preparedOnce = true
                    preparing = false
                    playing = playWhenPrepared
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playing = isPlaying
            }
        })
    }
    private var preparing by mutableStateOf(false)

    var playlist by mutableStateOf<List<MusicTrack>>(emptyList())
        private set

    var currentIndex by mutableIntStateOf(0)
        private set

    var playing by mutableStateOf(false)
        private set

    private var preparedOnce = false
    private var playWhenPrepared = false
    private var timeoutJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val current: MusicTrack?
        get() = playlist.getOrNull(currentIndex)

    fun setPlaylist(tracks: List<MusicTrack>) {
        // An equal list leaves currentIndex untouched.
        if (tracks == playlist) return
        val previousUrl = current?.url
        playlist = tracks
        // Keeps the current track selected when its URL is still in the new list; otherwise starts
        // at 0.
        currentIndex = previousUrl?.let { url -> tracks.indexOfFirst { it.url == url } }
            ?.takeIf { it >= 0 }
            ?: 0
    }

    fun toggle() {
        val track = current ?: return
        playWhenPrepared = true
        if (playing || preparing) {
            player.pause()
            playing = false
            preparing = false
        } else if (player.currentMediaItem?.localConfiguration?.uri?.toString() == track.url && player.playbackState != Player.STATE_IDLE) {
            preparing = true
            player.playWhenReady = true
            player.play()
        } else {
            preparePlayback(track)
        }
    }

    fun next() {
        val tracks = playlist.size
        if (tracks == 0) return
        // Wraps to the start, e.g. with 3 tracks, index 2 becomes 0.
        currentIndex = (currentIndex + 1) % tracks
        if (playWhenPrepared) preparePlayback(playlist[currentIndex]) else playing = false
    }

    fun pause() {
        playWhenPrepared = false
        timeoutJob?.cancel()
        timeoutJob = null
        player.pause()
        playing = false
        preparing = false
    }

    fun close() {
        // Cancelling the scope first stops a pending timeout from calling next() on a released
        // player.
        scope.cancel()
        player.release()
    }

    private fun preparePlayback(track: MusicTrack) {
        timeoutJob?.cancel()
        playing = false
        preparing = true
        preparedOnce = false
        player.setMediaItem(MediaItem.fromUri(track.url))
        player.prepare()
        // Skip to the next track if this one is not ready within the timeout.
        timeoutJob = scope.launch {
            delay(MusicPrepareTimeoutMillis)
            // Skips only while still preparing with playback wanted; pause() cancels this job, and
            // a ready track clears preparing first.
            if (preparing && playWhenPrepared) {
                preparing = false
                next()
            }
        }
    }
}

fun readMusic(context: Context): List<MusicTrack> = runCatching {
    val tracks = context.assets.open("music/library.json").bufferedReader().use { reader ->
        JSONObject(reader.readText()).getJSONArray("tracks")
    }
    buildList {
        repeat(tracks.length()) { index ->
            val source = tracks.getJSONObject(index)
            val audio = source.getString("audio")
            // A failing check throws, so runCatching returns an empty library rather than dropping
            // just this entry.
            check(audio.matches(Regex("""[a-z0-9-]+\.mp3""")))
            // optString gives "" for a missing cover, which fails the pattern, so the cover
            // becomes null.
            val cover = source.optString("cover").takeIf(MusicCoverName::matches)
            add(
                MusicTrack(
                    title = source.getString("title"),
                    artist = source.getString("artist"),
                    url = "$MusicDirectory$audio",
                    album = source.optString("album"),
                    cover = cover?.let { "$MusicDirectory$it" }
                )
            )
        }
    }
}.getOrDefault(emptyList())

@Composable
fun rememberReaderMusic(): ReaderMusic {
    val context = LocalContext.current
    // The application context keeps the player from holding the activity.
    val music = remember(context) { ReaderMusic(context.applicationContext) }
    // The file is read on IO and the playlist is set back on the caller's dispatcher.
    LaunchedEffect(music) { music.setPlaylist(withContext(Dispatchers.IO) { readMusic(context) }) }
    DisposableEffect(music) {
        onDispose { music.close() }
    }
    return music
}
