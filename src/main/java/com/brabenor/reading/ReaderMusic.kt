/*
 * Loads a track list from a bundled JSON asset and drives one ExoPlayer through it, exposing
 * Compose state for a music UI. Calls to toggle, playAt and step go through preparePlayback, which
 * loads the track's URL and arms a timeout that skips ahead if loading stalls. Player callbacks
 * then update the loading, playing, duration and progress state, and a finished track goes through
 * onTrackEnded back into step. The shared playWhenPrepared flag decides whether moving to another
 * track starts it or only stops the player. rememberReaderMusic ties one instance to the
 * composition and calls close when it leaves.
 */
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
import androidx.media3.common.PlaybackException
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
import kotlin.random.Random

/**
 * Audio and cover file names from the library are appended to this prefix to form their URLs.
 */
private const val MusicDirectory = "https://reader-media.example/media/music/"
private const val MusicPrepareTimeoutMillis = 6_000L
/**
 * Cover names may use only lowercase letters, digits and hyphens, with an image extension; any
 * other cover becomes a null coverUrl.
 */
private val MusicCoverName = Regex("""[a-z0-9-]+\.(?:jpg|jpeg|png|webp)""")

fun musicTitle(language: String): String =
    localized(language, "我在听", "In rotation", "最近聴いている音楽", "요즘 듣는 음악", "เพลงที่ฟังช่วงนี้", "Nhạc tôi đang nghe", "Sedang saya dengarkan")

class ReaderMusic(context: Context) {
    private val player = ExoPlayer.Builder(context).build().apply {
        repeatMode = Player.REPEAT_MODE_OFF
        volume = 0.72f
        addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // STATE_READY can fire again after seeks or rebuffering, so preparedOnce limits
                // this first-ready handling to once per preparePlayback, which resets the flag.
                if (playbackState == Player.STATE_READY && !preparedOnce) {
                    preparedOnce = true
                    loading = false
                    playing = playWhenPrepared
                }
                // An unknown duration is negative, so it is clamped to 0 here.
                if (playbackState == Player.STATE_READY) durationMillis = duration.coerceAtLeast(0).toInt()
                if (playbackState == Player.STATE_ENDED) onTrackEnded()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playing = isPlaying
                // Cancelling first keeps at most one polling loop, and it runs only while playing,
                // refreshing elapsedMillis every 250 ms.
                progressJob?.cancel()
                if (isPlaying) {
                    loading = false
                    progressJob = scope.launch {
                        while (true) {
                            elapsedMillis = currentPosition.toInt()
                            delay(250)
                        }
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Cancelling the timeout keeps a failed track from being skipped; failed stays set
                // until the next preparePlayback or dismissSession.
                timeoutJob?.cancel()
                loading = false
                playing = false
                failed = true
            }
        })
    }
    var loading by mutableStateOf(false)
        private set

    var failed by mutableStateOf(false)
        private set

    var playlistLoaded by mutableStateOf(false)
        private set

    // Set by toggle and playAt, and cleared only by dismissSession.
    var hasPlaybackSession by mutableStateOf(false)
        private set

    var elapsedMillis by mutableIntStateOf(0)
        private set

    var durationMillis by mutableIntStateOf(0)
        private set

    var repeatMode by mutableStateOf(MusicRepeat.Off)
        private set

    var isShuffled by mutableStateOf(false)
        private set

    var tracks by mutableStateOf<List<MusicTrack>>(emptyList())
        private set

    var currentIndex by mutableIntStateOf(0)
        private set

    var playing by mutableStateOf(false)
        private set

    private var preparedOnce = false
    // Records whether the user wants sound; step, onTrackEnded and the prepare timeout read it to
    // decide whether to start the next track.
    private var playWhenPrepared = false
    private var timeoutJob: Job? = null
    private var progressJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val current: MusicTrack?
        get() = tracks.getOrNull(currentIndex)

    // playlistLoaded is set even when the list is unchanged, and the player itself is left alone.
    // The current track is found again by its audio URL: if it was at index 3 and now sits at 1,
    // currentIndex becomes 1; if it is gone, the index becomes 0.
    fun setPlaylist(tracks: List<MusicTrack>) {
        playlistLoaded = true
        if (tracks == this.tracks) return
        val previousUrl = current?.audio
        this.tracks = tracks
        currentIndex = previousUrl?.let { url -> tracks.indexOfFirst { it.audio == url } }
            ?.takeIf { it >= 0 }
            ?: 0
    }

    // There are three cases: pause while playing or loading; resume when the player already holds
    // this track's URI and is not idle, rewinding to 0 if it ended; otherwise prepare the track
    // from scratch.
    fun toggle() {
        val track = current ?: return
        hasPlaybackSession = true
        if (playing || loading) {
            pause()
        } else if (player.currentMediaItem?.localConfiguration?.uri?.toString() == track.audio && player.playbackState != Player.STATE_IDLE) {
            playWhenPrepared = true
            if (player.playbackState == Player.STATE_ENDED) seekTo(0)
            player.playWhenReady = true
            player.play()
        } else {
            playWhenPrepared = true
            preparePlayback(track)
        }
    }

    fun next() = step(1)

    fun step(offset: Int) {
        val count = tracks.size
        if (count == 0) return
        // Wraps at both ends, e.g. with 3 tracks, index 2 + 1 becomes 0 and 0 - 1 becomes 2.
        // Shuffle picks any other track instead.
        currentIndex = if (isShuffled && count > 1) {
            (currentIndex + 1 + Random.nextInt(count - 1)) % count
        } else {
            Math.floorMod(currentIndex + offset, count)
        }
        elapsedMillis = 0
        durationMillis = 0
        // When playback isn't wanted, the index moves but the new track is not loaded.
        if (playWhenPrepared) preparePlayback(tracks[currentIndex]) else {
            player.stop()
            playing = false
        }
    }

    fun playAt(index: Int) {
        if (index !in tracks.indices) return
        currentIndex = index
        hasPlaybackSession = true
        playWhenPrepared = true
        preparePlayback(tracks[index])
    }

    fun seekTo(millis: Int) {
        player.seekTo(millis.toLong())
        elapsedMillis = millis
    }

    fun toggleShuffle() {
        isShuffled = !isShuffled
    }

    fun cycleRepeat() {
        // Steps through the entries in declared order and wraps after the last. Only One is handed
        // to the player's own looping; the other modes are handled in onTrackEnded.
        repeatMode = MusicRepeat.entries[(repeatMode.ordinal + 1) % MusicRepeat.entries.size]
        player.repeatMode = if (repeatMode == MusicRepeat.One) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    fun dismissSession() {
        pause()
        player.stop()
        player.clearMediaItems()
        elapsedMillis = 0
        durationMillis = 0
        failed = false
        hasPlaybackSession = false
    }

    // Repeat One never ends a track (the player loops it); otherwise the next track follows,
    // and with repeat off playback stops after the last one.
    private fun onTrackEnded() {
        // Shuffle never stops at the end, because it keeps stepping to random tracks.
        if (repeatMode == MusicRepeat.Off && !isShuffled && currentIndex == tracks.lastIndex) {
            playWhenPrepared = false
            playing = false
        } else {
            step(1)
        }
    }

    fun pause() {
        // Clearing the flag keeps both the ready handler and any later step from starting
        // playback.
        playWhenPrepared = false
        timeoutJob?.cancel()
        timeoutJob = null
        player.pause()
        playing = false
        loading = false
    }

    // Cancelling the scope ends the progress and timeout jobs before the player is released; the
    // instance isn't usable afterwards.
    fun close() {
        scope.cancel()
        player.release()
    }

    private fun preparePlayback(track: MusicTrack) {
        timeoutJob?.cancel()
        playing = false
        loading = true
        failed = false
        // Reset so the next STATE_READY runs the first-ready handling for this track.
        preparedOnce = false
        player.setMediaItem(MediaItem.fromUri(track.audio))
        // Set from the user's intent so the player starts by itself once ready.
        player.playWhenReady = playWhenPrepared
        player.prepare()
        // Skip to the next track if this one is not ready within the timeout.
        timeoutJob = scope.launch {
            delay(MusicPrepareTimeoutMillis)
            // Skips only while still loading with playback wanted; pause() cancels this job, and
            // a ready track clears loading first.
            if (loading && playWhenPrepared) {
                loading = false
                next()
            }
        }
    }
}

/**
 * Any failure, such as a missing asset, bad JSON or an audio name failing the check, makes the
 * whole library empty rather than dropping one entry.
 */
fun readMusic(context: Context): List<MusicTrack> = runCatching {
    val tracks = context.assets.open("music/library.json").bufferedReader().use { reader ->
        JSONObject(reader.readText()).getJSONArray("tracks")
    }
    buildList {
        repeat(tracks.length()) { index ->
            val source = tracks.getJSONObject(index)
            val audio = source.getString("audio")
            // Audio names must be lowercase letters, digits and hyphens ending in .mp3; check
            // throws otherwise, which runCatching turns into the empty result.
            check(audio.matches(Regex("""[a-z0-9-]+\.mp3""")))
            val cover = source.optString("cover").takeIf(MusicCoverName::matches)
            add(
                MusicTrack(
                    title = source.getString("title"),
                    artist = source.getString("artist"),
                    audio = "$MusicDirectory$audio",
                    album = source.optString("album"),
                    coverUrl = cover?.let { "$MusicDirectory$it" }
                )
            )
        }
    }
}.getOrDefault(emptyList())

@Composable
fun rememberReaderMusic(): ReaderMusic {
    val context = LocalContext.current
    // Keyed on the context so a new context creates a new player; the application context is
    // passed so the player does not keep a shorter-lived context.
    val music = remember(context) { ReaderMusic(context.applicationContext) }
    // The asset is read on the IO dispatcher, then setPlaylist runs back in the effect's coroutine
    // context.
    LaunchedEffect(music) { music.setPlaylist(withContext(Dispatchers.IO) { readMusic(context) }) }
    DisposableEffect(music) {
        // Runs when the composable leaves or the key changes, releasing the player the remember
        // block created.
        onDispose { music.close() }
    }
    return music
}
