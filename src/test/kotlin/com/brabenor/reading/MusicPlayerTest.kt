/*
 * Drives the state from rememberReaderMusic through a screen that always shows MusicScreen and
 * shows MusicDock only while a playback session exists. Tracks are streamed from the stub server
 * and decoded by a codec registered with Robolectric's MediaCodec shadows that outputs silence.
 * setUp must start the stubs and register the codec before composing, then wait for the play
 * button. tearDown destroys the activity, and pump() advances both real time and looper time so
 * playback progresses.
 */
package com.brabenor.reading

import android.media.MediaFormat
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1500dp")
class MusicPlayerTest {
    /**
     * Assigned during the first composition, so it is ready once setUp has idled.
     */
    private lateinit var music: ReaderMusic
    private lateinit var root: ViewRootForTest
    private lateinit var controller: ActivityController<ComponentActivity>

    // Ends the composition, which releases the player.
    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        ComposeFinder.idle()
    }

    @Before
    fun setUp() {
        Stubs.start()
        // Stand-in for the device's mp3 decoder, which Robolectric lacks: each frame becomes 1152
        // stereo samples of silence.
        val name = "c2.stub.mp3.decoder"
        // Registered as a non-encoder accepting audio/mpeg at 44.1 kHz stereo, so a lookup for an
        // mp3 decoder finds it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 2)).build()).build())
        // Input and output buffers are 8192 bytes. Each call consumes the whole input and writes
        // up to 4608 zero bytes: 1152 samples × 2 channels × 2 bytes.
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output ->
            input.position(input.limit()); output.put(ByteArray(minOf(1152 * 4, output.remaining())))
        })
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        activity.setContent {
            music = rememberReaderMusic()
            Column {
                // As the app shows it: only during a playback session.
                if (music.hasPlaybackSession) MusicDock(music, "en", expanded = true, onToggle = {}, onOpenPlayer = {})
                MusicScreen(music, "en", onBack = {})
            }
        }
        ComposeFinder.idle()
        root = ComposeFinder.root(activity)
        pump { ComposeFinder.findByTag(root, "music-play") != null }
    }

    /**
     * Each of up to 1500 rounds sleeps 10 ms and advances the main looper 10 ms, about 15 s in
     * all. The isInitialized check guards layout before root is assigned.
     */
    private fun pump(until: () -> Boolean) {
        repeat(1500) {
            if (until()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (::root.isInitialized) root.measureAndLayoutForTest()
        }
        error("condition not reached")
    }

    private fun tap(tag: String) {
        ComposeFinder.click(ComposeFinder.findByTag(root, tag) ?: error("no $tag"))
        // Lays out after the click so the next lookup sees the updated tree.
        root.measureAndLayoutForTest()
    }

    @Test
    fun playStreamsTheTrackAndItsPositionAdvances() {
        assertEquals(4, music.tracks.size)
        tap("music-play")
        pump { music.playing && music.elapsedMillis > 300 }
        assertTrue(music.hasPlaybackSession)
        // The stub track lasts about 3 s; the second play tap pauses it.
        assertTrue(music.durationMillis in 2900..3100)
        assertNotNull(ComposeFinder.findByText(root, "Now playing"))
        tap("music-play")
        assertFalse(music.playing)
        assertNotNull(ComposeFinder.findByText(root, "Paused"))
    }

    @Test
    fun pausingWhileLoadingStaysPaused() {
        // The second toggle arrives while the track is still loading. After about 2 s of idling,
        // the player must be neither playing nor loading and still at 0.
        music.toggle()
        assertTrue(music.loading)
        music.toggle()
        repeat(200) { Thread.sleep(10); ComposeFinder.idle(10) }
        assertFalse(music.playing || music.loading)
        assertEquals(0, music.elapsedMillis)
    }

    @Test
    fun nextAndPreviousStepThroughThePlaylistAndWrap() {
        // From index 0, next gives 1, and two previous taps wrap 0 to 3.
        tap("music-next")
        assertEquals(1, music.currentIndex)
        assertNotNull(ComposeFinder.findByText(root, "Second tone"))
        tap("music-previous")
        tap("music-previous")
        assertEquals(3, music.currentIndex)
        // While playing, the next track starts playing.
        tap("music-play")
        pump { music.playing }
        // The mini next button exists only in the dock, during a session. It wraps 3 to 0 and
        // keeps playing.
        tap("music-mini-next")
        assertEquals(0, music.currentIndex)
        pump { music.playing }
    }

    @Test
    fun shuffleStepsToOtherTracksOutOfOrder() {
        tap("music-shuffle")
        assertTrue(music.isShuffled)
        // Twenty next taps each change the track, and at least one does not follow the plain order
        // (before + 1) % 4.
        val steps = (1..20).map { val before = music.currentIndex; tap("music-next"); before to music.currentIndex }
        assertTrue(steps.all { (before, after) -> before != after })
        assertTrue(steps.any { (before, after) -> after != (before + 1) % 4 })
    }

    @Test
    fun repeatCyclesAndDecidesWhatFollowsATrack() {
        // Repeat cycles Off → All → One → Off, one step per tap.
        tap("music-repeat")
        assertEquals(MusicRepeat.All, music.repeatMode)
        assertNotNull(ComposeFinder.findByText(root, "Repeat playlist"))
        tap("music-repeat")
        assertEquals(MusicRepeat.One, music.repeatMode)
        tap("music-repeat")
        assertEquals(MusicRepeat.Off, music.repeatMode)
        // With repeat off, the end of a track starts the next one, and the last one stops.
        tap("music-previous")
        tap("music-previous")
        tap("music-play")
        pump { music.currentIndex == 3 && !music.playing && !music.loading && music.elapsedMillis > 2500 }
        assertEquals(3, music.currentIndex)
        // Play after the end starts the last track again.
        tap("music-play")
        pump { music.playing }
    }

    @Test
    fun seekMovesThePlaybackPosition() {
        tap("music-play")
        pump { music.playing }
        val slider = ComposeFinder.findByTag(root, "music-progress")!!
        // The slider's progress is in milliseconds; seeking to 2000 puts elapsed at 2000 or more,
        // and playback continues past 2200.
        slider.config[SemanticsActions.SetProgress].action!!.invoke(2000f)
        ComposeFinder.idle()
        assertTrue(music.elapsedMillis >= 2000)
        pump { music.elapsedMillis > 2200 }
    }

    @Test
    fun dockCloseEndsTheSession() {
        tap("music-play")
        pump { music.playing }
        // Closing the dock stops playback, ends the session and removes the dock itself.
        tap("music-mini-close")
        assertFalse(music.playing)
        assertFalse(music.hasPlaybackSession)
        assertEquals(null, ComposeFinder.findByTag(root, "music-mini-player"))
    }
}
