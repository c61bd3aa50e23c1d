/*
 * Plays a full-screen opening video, picking the clip by dark mode, with its sound muted and a
 * localized Skip button in the top-end corner. Back, Skip, video completion, a playback error and
 * a 6.5 second timer all lead to the caller's onDismiss. It is read through rememberUpdatedState
 * so the newest lambda runs. Playback is stopped when the view is disposed.
 */
package com.brabenor.reading

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay

@Composable
fun ReaderOpening(
    language: String,
    darkMode: Boolean,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Listeners and the timer coroutine outlive recompositions, so they call through this holder
    // to reach the latest lambda without restarting effects keyed on videoView.
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    val videoResId = if (darkMode) R.raw.wy_opening_dark else R.raw.wy_opening
    // Keying on videoResId makes a new VideoView when dark mode flips, which restarts both effects
    // keyed on this view.
    val videoView = remember(videoResId) { VideoView(context) }
    BackHandler { currentOnDismiss() }

    DisposableEffect(videoView) {
        onDispose {
            videoView.stopPlayback()
        }
    }

    // Dismiss automatically once the opening has had time to play
    LaunchedEffect(videoView) {
        // 6500 ms is the fallback if the clip never reports completion or an error.
        delay(6500L)
        currentOnDismiss()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        AndroidView(
            factory = {
                videoView.apply {
                    // AUDIOFOCUS_NONE means the muted clip requests no audio focus, so other audio
                    // keeps playing.
                    setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                    // Start is deferred until the media is prepared, with both channels set to
                    // zero volume first.
                    setOnPreparedListener { mediaPlayer ->
                        mediaPlayer.setVolume(0f, 0f)
                        start()
                    }
                    setOnCompletionListener { currentOnDismiss() }
                    setOnErrorListener { _, _, _ ->
                        currentOnDismiss()
                        // Returning true marks the error as handled by this listener.
                        true
                    }
                    // The URI is set last so every listener above is attached before preparing
                    // begins.
                    setVideoURI(
                        Uri.parse("android.resource://${context.packageName}/$videoResId")
                    )
                }
            },
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize()
        )

        TextButton(
            onClick = { currentOnDismiss() },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(10.dp)
        ) {
            Text(
                localized(
                    language,
                    zh = "跳过",
                    en = "Skip",
                    ja = "スキップ",
                    ko = "건너뛰기",
                    th = "ข้าม",
                    vi = "Bỏ qua",
                    id = "Lewati"
                )
            )
        }
    }
}
