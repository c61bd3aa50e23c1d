/*
 * Builds two sections of a profile page in Compose: a film card that swaps between a poster and an
 * inline VideoView, and a contact block that opens a mail app or copies an email address. The film
 * section keeps a FilmPlayback state. A tap on the poster calls onPlaybackStarted and moves to
 * Loading, the player's prepared and error callbacks move it to Ready or Failed, and a timed
 * effect fails a load that takes too long. Failed shows the poster again as a retry. The contact
 * section keeps a saveable copied flag that the clipboard helper sets and that switches the copy
 * button's label and icon. Both sections read their titles from the page JSON and share
 * FilmContactHeading and the ink colors.
 */
package com.brabenor.reading

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Handed once to each new player through setVideoURI in ProfileFilmPlayer.
 */
private const val ProfileFilmUrl = "https://media.example/about/profile-film.mp4?v=20260926b"
/**
 * Used as the mailto recipient, the displayed address, and both the label and the text of the
 * copied clip.
 */
private const val ProfileEmail = "hello@studio.example"
private val FilmPrimaryInk = Color(0xFFF5F5F3)
/**
 * Secondary ink for small labels and summaries; rule ink for borders and hairlines.
 */
private val FilmSecondaryInk = Color.White.copy(alpha = 0.68f)
private val FilmRuleInk = Color.White.copy(alpha = 0.16f)

/**
 * Section label shown after the step number in the film heading, passed to localized in the same
 * seven-string order as every other call here.
 */
fun profileFilmTitle(language: String): String = localized(language,
    "个人影像", "Personal film", "パーソナルフィルム", "개인 영상", "วิดีโอแนะนำตัว",
    "Phim cá nhân", "Film pribadi")

fun profileContactTitle(language: String): String = localized(language,
    "联系", "Contact", "お問い合わせ", "연락처", "ติดต่อ",
    "Liên hệ", "Kontak")

@Composable
fun ProfileFilmSection(page: JSONObject, language: String, onPlaybackStarted: () -> Unit) {
    // Held with remember rather than rememberSaveable, so recreating the activity returns the card
    // to Poster.
    var state by remember { mutableStateOf(FilmPlayback.Poster) }
    // Give up on loading after 20 seconds without the player becoming ready.
    LaunchedEffect(state) {
        if (state == FilmPlayback.Loading) { delay(20_000); state = FilmPlayback.Failed }
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // getString throws JSONException when "filmTitle" is absent. optString gives an empty
        // summary instead, which the heading then hides.
        FilmContactHeading("04", profileFilmTitle(language), page.getString("filmTitle"),
            page.optString("filmSummary"), "about-film")
        // Poster, player and loading overlay all share one black 16:9 box clipped to its corners,
        // so a 360dp width gives a height of 202.5dp.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(16.dp))
            .background(Color.Black)) {
            when (state) {
                // Failed reuses the poster with failed set, so the same tap retries.
                // onPlaybackStarted runs on every tap, retries included, before the state changes.
                FilmPlayback.Poster, FilmPlayback.Failed -> ProfileFilmPoster(
                    language, state == FilmPlayback.Failed) { onPlaybackStarted(); state = FilmPlayback.Loading }
                FilmPlayback.Loading, FilmPlayback.Ready -> {
                    // The player stays composed through Loading and Ready. Leaving both removes
                    // it, and its dispose step stops playback.
                    ProfileFilmPlayer({ state = FilmPlayback.Ready }, { state = FilmPlayback.Failed })
                    // Drawn over the player only while Loading. The polite live region lets a
                    // screen reader announce the loading text without interrupting.
                    if (state == FilmPlayback.Loading) Row(Modifier.align(Alignment.Center)
                            .background(Color.Black.copy(alpha = 0.72f), RoundedCornerShape(12.dp))
                            .padding(14.dp)
                            .semantics { liveRegion = LiveRegionMode.Polite },
                            horizontalArrangement = Arrangement.spacedBy(9.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(16.dp), Color.White, 2.dp)
                        Text(localized(language, "正在载入视频", "Loading video", "動画を読み込み中",
                                "동영상 불러오는 중", "กำลังโหลดวิดีโอ", "Đang tải video", "Memuat video"),
                            color = Color.White, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun ProfileFilmPoster(language: String, failed: Boolean, onClick: () -> Unit) {
    // The whole poster area is one button, so taps anywhere start or retry playback.
    Box(Modifier.fillMaxSize().testTag("profile-film-play")
            .clickable(role = Role.Button, onClick = onClick)) {
        Image(painterResource(R.drawable.profile_film), null,
            Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        // Darkens toward the bottom so the white caption and icon stay readable over the image.
        Box(Modifier.matchParentSize().background(Brush.verticalGradient(listOf(
            Color.Black.copy(alpha = 0.08f), Color.Black.copy(alpha = 0.81f)))))
        Column(
            Modifier.align(Alignment.BottomStart).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text(
                "00:50",
                color = Color.White.copy(alpha = 0.86f),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace
            )
            Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                // Switches between the play triangle and the retry arrow.
                FilmPlayMark(failed)
                Text(
                    if (failed) localized(language,
                        "视频暂时无法播放，点按重试。",
                        "The video is unavailable. Tap to try again.",
                        "動画を再生できません。タップして再試行してください。",
                        "동영상을 재생할 수 없습니다. 탭하여 다시 시도하세요.",
                        "ไม่สามารถเล่นวิดีโอได้ แตะเพื่อลองอีกครั้ง",
                        "Không thể phát video. Chạm để thử lại.",
                        "Video belum tersedia. Ketuk untuk mencoba lagi.")
                    else localized(language, "播放个人影像", "Play personal film", "映像を再生",
                        "개인 영상 재생", "เล่นวิดีโอแนะนำตัว", "Phát phim cá nhân", "Putar film pribadi"),
                    color = Color.White, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, lineHeight = 19.sp
                )
            }
        }
    }
}

@Composable
private fun ProfileFilmPlayer(onReady: () -> Unit, onFailed: () -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The listeners are installed once, in the factory. Reading these states lets them call the
    // lambdas from the latest recomposition rather than the first.
    val onReadyState = rememberUpdatedState(onReady)
    val onFailedState = rememberUpdatedState(onFailed)
    // VideoView and MediaController are rebuilt only when the context changes, so recompositions
    // keep the same player.
    val video = remember(context) { VideoView(context) }
    val controller = remember(context) { MediaController(context) }
    // Cleared on dispose so late player callbacks no longer report back.
    val activeStillVisible = remember(video) { mutableStateOf(true) }
    // ON_STOP hides the controls and pauses. This observer handles no other event, so playback
    // does not resume on its own when the app returns.
    DisposableEffect(video, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) { controller.hide(); video.pause() }
        }
        lifecycle.addObserver(observer)
        // The flag is cleared first, so callbacks arriving during teardown are ignored. Listeners
        // and controller are then detached before stopPlayback ends the player.
        onDispose {
            activeStillVisible.value = false
            lifecycle.removeObserver(observer)
            video.setOnPreparedListener(null)
            video.setOnErrorListener(null)
            video.setMediaController(null)
            video.stopPlayback()
        }
    }
    AndroidView(factory = {
        video.apply {
            setMediaController(controller)
            // Sets the audio focus type that VideoView requests when playback starts.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN)
            // Ready is reported even in the background, but start runs only when the lifecycle is
            // at least STARTED, so a prepare that finishes after ON_STOP stays paused.
            setOnPreparedListener {
                if (activeStillVisible.value) {
                    onReadyState.value()
                    val shouldPlay = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                    if (shouldPlay) this.start()
                }
            }
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor falls through to a completion callback.
            setOnErrorListener { _, _, _ ->
                if (activeStillVisible.value) onFailedState.value()
                true
            }
            // Set last so both listeners are in place before the asynchronous prepare can report
            // back.
            setVideoURI(Uri.parse(ProfileFilmUrl))
        }
    }, Modifier.fillMaxSize().testTag("profile-film-player"))
}

@Composable
fun ProfileContactSection(page: JSONObject, language: String) {
    val context = LocalContext.current
    // rememberSaveable keeps the copied label across activity recreation.
    var copied by rememberSaveable { mutableStateOf(false) }
    val copyText = if (copied) localized(language, "邮箱已复制", "Email copied",
        "メールアドレスをコピーしました", "이메일 주소가 복사되었습니다", "คัดลอกอีเมลแล้ว",
        "Đã sao chép email", "Email disalin") else localized(language, "复制邮箱", "Copy email",
        "メールアドレスをコピー", "이메일 주소 복사", "คัดลอกอีเมล", "Sao chép email", "Salin email")
    Box(Modifier.fillMaxWidth().clipToBounds()) {
        // Decorative rings centred 43dp past the right edge and 95dp down. Their radii are 95, 135
        // and 175dp, so the smallest reaches 52dp into the box, and clipToBounds trims whatever
        // falls outside.
        Canvas(Modifier.matchParentSize()) {
            val center = Offset(size.width + 43.dp.toPx(), 95.dp.toPx())
            for (diameter in listOf(190.dp, 270.dp, 350.dp)) {
                drawCircle(Color.White.copy(alpha = 0.075f), diameter.toPx() / 2, center,
                    style = Stroke(1.dp.toPx()))
            }
        }
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(19.dp)) {
            FilmContactHeading("05", profileContactTitle(language), page.getString("contactTitle"),
                page.optString("contactSummary"), "about-contact")
            // The 44dp minimum height keeps the row a comfortable touch target even at small font
            // scales.
            Box(Modifier.heightIn(min = 44.dp).testTag("about-contact-email")
                    .clickable(role = Role.Button) {
                        // ACTION_SENDTO with a mailto URI targets email apps only. If none can
                        // handle it, or starting one throws SecurityException, the address is
                        // copied instead, so the tap still has a visible effect.
                        try {
                            context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                                ProfileEmail, null)))
                        } catch (e: ActivityNotFoundException) {
                            copyEmail(context) { copied = it }
                        } catch (e: SecurityException) {
                            copyEmail(context) { copied = it }
                        }
                    }) {
                Row(Modifier.align(Alignment.CenterStart),
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the address the remaining width so the arrow stays visible.
                    // A long address is cut to one line with an ellipsis.
                    Text(ProfileEmail, color = FilmPrimaryInk, fontSize = 20.sp,
                        fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    EmailArrow()
                }
                // The 1dp underline is centred half a dp above the bottom so it lies inside the
                // bounds. For a 44dp box it is centred at 43.5dp and covers 43 to 44dp.
                Canvas(Modifier.matchParentSize()) {
                    drawLine(FilmRuleInk, Offset(0f, size.height - 0.5f.dp.toPx()),
                        Offset(size.width, size.height - 0.5f.dp.toPx()), 1.dp.toPx())
                }
            }
            // The polite live region makes a screen reader announce the label when it changes to
            // the copied text.
            Row(Modifier.heightIn(min = 44.dp).border(1.dp, FilmRuleInk).testTag("about-copy-email")
                    .semantics { liveRegion = LiveRegionMode.Polite }
                    .clickable(role = Role.Button) { copyEmail(context) { copied = it } }
                    .padding(horizontal = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically) {
                EmailCopyMark(copied)
                Text(copyText, color = FilmPrimaryInk, fontSize = 13.sp,
                    fontWeight = FontWeight.Medium)
            }
            // The background comes after the padding, so it fills only the 1dp height, drawn 10dp
            // below the content above.
            Spacer(Modifier.fillMaxWidth().padding(top = 10.dp).height(1.dp)
                .background(FilmRuleInk))
            Text("JORDAN LEE R.M.", color = FilmSecondaryInk, fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold, letterSpacing = 2.sp)
        }
    }
}

/**
 * If the clipboard service is null, the callback is not called and the label stays as it was. On
 * success it always passes true.
 */
private fun copyEmail(context: Context, onCopied: (Boolean) -> Unit) {
    val clipboard = context.getSystemService(ClipboardManager::class.java)
    if (clipboard != null) {
        clipboard.setPrimaryClip(ClipData.newPlainText(ProfileEmail, ProfileEmail))
        onCopied(true)
    }
}

@Composable
private fun FilmContactHeading(step: String, section: String, title: String,
        summary: String, testTag: String) {
    // widthIn comes before fillMaxWidth, so the heading fills the width up to 600dp: 600dp on an
    // 800dp screen, 360dp on a 360dp one.
    Column(Modifier.widthIn(max = 600.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(11.dp)) {
        // Renders as a step label such as "04 / Personal film".
        Text(
            "$step / $section",
            color = FilmSecondaryInk,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Medium,
            letterSpacing = 1.5.sp
        )
        // Marked as a heading so screen reader users can jump between sections. The caller's
        // testTag goes on the title.
        Text(title, color = FilmPrimaryInk, fontSize = 34.sp, fontWeight = FontWeight.SemiBold,
            lineHeight = 40.sp, letterSpacing = (-0.9).sp, modifier = Modifier.testTag(testTag)
                .semantics { heading() })
        // A blank summary, including the empty string optString returns for a missing key, adds no
        // Text and so no extra spacing.
        if (summary.isNotBlank()) {
            Text(summary, color = FilmSecondaryInk, fontSize = 15.sp, lineHeight = 23.sp)
        }
    }
}

@Composable
private fun FilmPlayMark(failed: Boolean) {
    // A white disc fills the 17dp canvas, and the black mark is drawn on top.
    Canvas(Modifier.size(17.dp)) {
        drawCircle(Color.White)
        if (failed) {
            val stroke = Stroke(1.15.dp.toPx(), cap = StrokeCap.Round)
            // The retry arc sits in the centred 48% square. It starts at 25 degrees and sweeps 285
            // clockwise, leaving a 75-degree gap at the upper right. The two lines drawn next meet
            // at (0.72, 0.32) to form its arrowhead.
            drawArc(Color.Black, 25f, 285f, false,
                Offset(size.width * 0.26f, size.height * 0.26f),
                Size(size.width * 0.48f, size.height * 0.48f), style = stroke)
            drawLine(Color.Black, Offset(size.width * 0.72f, size.height * 0.32f),
                Offset(size.width * 0.72f, size.height * 0.53f), 1.15.dp.toPx(), cap = StrokeCap.Round)
            drawLine(Color.Black, Offset(size.width * 0.72f, size.height * 0.32f),
                Offset(size.width * 0.53f, size.height * 0.38f), 1.15.dp.toPx(), cap = StrokeCap.Round)
        } else {
            // The play triangle points right, spanning x 0.42 to 0.72 and centred vertically on
            // 0.50.
            val triangle = Path().apply {
                moveTo(size.width * 0.42f, size.height * 0.28f)
                lineTo(size.width * 0.72f, size.height * 0.50f)
                lineTo(size.width * 0.42f, size.height * 0.72f)
                close()
            }
            drawPath(triangle, Color.Black)
        }
    }
}

@Composable
private fun EmailArrow() {
    // Draws an up-right arrow: a diagonal shaft from the lower left to the head at (0.82, 0.18),
    // plus a leftward and a downward stroke from the head forming the corner.
    Canvas(Modifier.size(12.dp)) {
        val stroke = 1.25.dp.toPx()
        val head = Offset(size.width * 0.82f, size.height * 0.18f)
        drawLine(FilmPrimaryInk, Offset(size.width * 0.22f, size.height * 0.78f), head, stroke,
            cap = StrokeCap.Round)
        drawLine(FilmPrimaryInk, Offset(size.width * 0.31f, head.y), head, stroke, cap = StrokeCap.Round)
        drawLine(FilmPrimaryInk, head, Offset(head.x, size.height * 0.69f), stroke, cap = StrokeCap.Round)
    }
}

@Composable
private fun EmailCopyMark(copied: Boolean) {
    Canvas(Modifier.size(13.dp)) {
        val stroke = 1.1.dp.toPx()
        // Two strokes meeting at (0.39, 0.7) draw the check mark shown after copying.
        if (copied) {
            drawLine(FilmPrimaryInk, Offset(size.width * 0.16f, size.height * 0.5f),
                Offset(size.width * 0.39f, size.height * 0.7f), stroke, cap = StrokeCap.Round)
            drawLine(FilmPrimaryInk, Offset(size.width * 0.39f, size.height * 0.7f),
                Offset(size.width * 0.86f, size.height * 0.24f), stroke, cap = StrokeCap.Round)
        } else {
            // Two overlapping sheets. The back one is outlined, the front one is filled with
            // near-black to cover the back outline where they overlap, and only then is the front
            // outlined. Reordering these calls would let the back outline show through.
            drawRect(FilmPrimaryInk, Offset(size.width * 0.15f, size.height * 0.13f),
                Size(size.width * 0.56f, size.height * 0.69f), style = Stroke(stroke))
            drawRect(Color(0xFF070707), Offset(size.width * 0.35f, size.height * 0.32f),
                Size(size.width * 0.51f, size.height * 0.60f))
            drawRect(FilmPrimaryInk, Offset(size.width * 0.35f, size.height * 0.32f),
                Size(size.width * 0.51f, size.height * 0.60f), style = Stroke(stroke))
        }
    }
}
