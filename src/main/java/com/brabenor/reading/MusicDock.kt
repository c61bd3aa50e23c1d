/*
 * Draws the reader's floating music control, either as a small round button or as a wider capsule,
 * chosen by the caller-owned `expanded` flag. MusicDock reads the current track, failure, loading,
 * playing and progress values from ReaderMusic and builds one localized status string that both
 * layouts share. The round button wraps a spinning note in a progress ring. The capsule hands the
 * track row to MusicDockTrack and the four buttons to MusicDockControls, and each button is built
 * by MusicDockButton. RotatingMusicNote animates only while music plays, the screen's lifecycle is
 * at least RESUMED and system animators are enabled.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Diameter of the round collapsed button. It is public, so code elsewhere can size or offset
 * against it.
 */
val MusicDockCollapsedSize = 52.dp
/**
 * Upper bound on the capsule's width. A narrower parent shrinks the capsule below this.
 */
private val MusicDockCapsuleWidth = 296.dp

/**
 * Renders nothing while ReaderMusic has no current track. Otherwise `expanded` picks the round
 * button or the capsule, and onToggle is expected to flip that flag from either form.
 */
@Composable
fun MusicDock(
    music: ReaderMusic,
    language: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenPlayer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val track = music.current ?: return
    val colors = MaterialTheme.colorScheme
    // A dark surface (luminance under 0.4) gets the light accent and a light surface gets the
    // darker one, so the icons and ring keep their contrast.
    val accent = if (colors.surface.luminance() < 0.4f) Color(0xFFE8AD91) else Color(0xFF814B37)
    // The branches are checked in order, so a failure outranks loading, and loading outranks
    // playing. If failed and playing are both true, the retry message is shown.
    val status = when {
        music.failed -> localized(
            language,
            "音频无法播放，点播放重试。",
            "Audio unavailable. Tap Play to retry.",
            "再生できません。再生ボタンで再試行できます。",
            "재생할 수 없습니다. 재생 버튼을 눌러 다시 시도하세요.",
            "เล่นเสียงไม่ได้ แตะเล่นเพื่อลองอีกครั้ง",
            "Không phát được âm thanh. Chạm Phát để thử lại.",
            "Audio tidak dapat diputar. Ketuk Putar untuk mencoba lagi."
        )
        music.loading -> localized(language, "正在加载音频", "Loading audio", "音声を読み込み中", "오디오를 불러오는 중", "กำลังโหลดเสียง", "Đang tải âm thanh", "Memuat audio")
        music.playing -> localized(language, "正在播放", "Now playing", "再生中", "재생 중", "กำลังเล่น", "Đang phát", "Sedang diputar")
        else -> localized(language, "已暂停", "Paused", "一時停止中", "일시 정지됨", "หยุดชั่วคราว", "Đã tạm dừng", "Dijeda")
    }
    val strokeWidth = 1.dp
    val strokeColor = accent.copy(alpha = 0.30f)
    val dockElevation = 3.dp
    // Both layouts carry the same outer test tag, so tests can find the dock whichever form it is
    // in.
    val surfaceModifier = modifier.testTag("music-mini-player")
    // The 68dp box is wider than the 52dp button, which leaves room for the shadow and keeps the
    // button centred.
    if (!expanded) {
        Box(
            modifier = surfaceModifier.width(68.dp),
            contentAlignment = Alignment.Center
        ) {
        Surface(
            onClick = onToggle,
            modifier = Modifier
                .size(MusicDockCollapsedSize)
                .testTag("music-mini-expand")
                .semantics {
                    contentDescription = localized(language, "展开音乐控制", "Expand music controls", "音楽コントロールを展開", "음악 제어 펼치기", "ขยายแถบควบคุมเพลง", "Mở rộng điều khiển nhạc", "Perluas kontrol musik")
                    // The collapsed form shows no text, so the title and status are given to
                    // accessibility services here instead.
                    stateDescription = "${track.title} · $status"
                },
            shape = CircleShape,
            color = colors.surfaceContainer,
            tonalElevation = 0.dp,
            shadowElevation = dockElevation,
            border = BorderStroke(strokeWidth, strokeColor)
        ) {
            Box(contentAlignment = Alignment.Center) {
                RotatingMusicNote(accent, music.playing)
                Canvas(Modifier.matchParentSize().padding(3.dp)) {
                    // An unknown or zero duration draws no ring, which also avoids dividing by
                    // zero below.
                    if (music.durationMillis <= 0) return@Canvas
                    // Clamping keeps the fraction within 0..1. For example, 15000 ms of 60000 ms
                    // gives 0.25, a 90° arc starting at the top (-90°), while 90000 ms of 60000 ms
                    // is clamped to a full circle.
                    val fraction = music.elapsedMillis
                        .coerceIn(0, music.durationMillis)
                        .toFloat() / music.durationMillis.toFloat()
                    if (fraction > 0f) {
                        drawArc(
                            color = accent.copy(alpha = 0.68f),
                            startAngle = -90f,
                            sweepAngle = 360f * fraction,
                            useCenter = false,
                            style = Stroke(width = 1.3.dp.toPx(), cap = StrokeCap.Round)
                        )
                    }
                }
            }
        }
        }
        // Returning here keeps the capsule code below from also composing.
        return
    }
    // The capsule fills the width it is given up to 296dp, and BoxWithConstraints exposes that
    // width as maxWidth.
    BoxWithConstraints(modifier = surfaceModifier.widthIn(max = MusicDockCapsuleWidth).fillMaxWidth()) {
        val largeFont = LocalDensity.current.fontScale >= 1.45f
        // The compact layout is used with a font scale of 1.45 or more, or when less than 278dp is
        // available. For example, 260dp at scale 1.0 is compact, while 296dp at scale 1.0 gets the
        // single-row pill.
        val compactSize = largeFont || maxWidth < 278.dp
        // The stacked compact layout is taller, so it takes a rounded rectangle. CircleShape on
        // the wide single row gives fully rounded pill ends.
        val shape = if (compactSize) RoundedCornerShape(24.dp) else CircleShape
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            color = colors.surfaceContainer,
            tonalElevation = 0.dp,
            shadowElevation = dockElevation,
            border = BorderStroke(strokeWidth, strokeColor)
        ) {
            if (compactSize) {
                Column(
                    Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    MusicDockTrack(track, status, !largeFont, language, accent, true, Modifier.fillMaxWidth(), onOpenPlayer)
                    MusicDockControls(music, language, accent, true, onToggle)
                }
            } else {
                Row(
                    Modifier.padding(start = 10.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted track row takes whatever width the fixed 44dp buttons leave
                    // over.
                    MusicDockTrack(track, status, !largeFont, language, accent, false, Modifier.weight(1f), onOpenPlayer)
                    MusicDockControls(music, language, accent, false, onToggle)
                }
            }
        }
    }
}

/**
 * A tappable row of artwork and title that runs onOpen. The status is always exposed as a state
 * description, even when no status line is visible.
 */
@Composable
private fun MusicDockTrack(
    track: MusicTrack,
    status: String,
    showStatus: Boolean,
    language: String,
    accent: Color,
    compact: Boolean,
    modifier: Modifier,
    onOpen: () -> Unit
) {
    val openLabel = localized(language, "打开音乐播放器", "Open music player", "音楽プレーヤーを開く", "음악 플레이어 열기", "เปิดเครื่องเล่นเพลง", "Mở trình phát nhạc", "Buka pemutar musik")
    // The 44dp minimum height keeps the row a usable touch target. The clip is applied before
    // clickable so the press ripple follows the rounded corners.
    Row(
        modifier = modifier
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(9.dp))
            .clickable(onClickLabel = openLabel, role = Role.Button, onClick = onOpen)
            .semantics { stateDescription = status }
            .testTag("music-mini-open")
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MusicTrackArtwork(
            track,
            accent,
            accent.copy(alpha = 0.09f),
            Modifier.size(32.dp),
            ContentScale.Crop,
            17.dp
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(
                track.title,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = if (compact) 2 else 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.testTag("music-mini-title")
            )
            if (!compact) {
                // With showStatus false, the track's artist fills this line instead of the
                // playback status.
                Text(
                    if (showStatus) status else track.artist,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * The play/pause, next, collapse and close buttons. Only collapse touches dock state, through
 * onCollapse. The other three call ReaderMusic directly.
 */
@Composable
private fun MusicDockControls(
    music: ReaderMusic,
    language: String,
    accent: Color,
    compact: Boolean,
    onCollapse: () -> Unit
) {
    // Loading counts as active, so while audio loads the button already shows pause bars and the
    // "Pause" label. Either way the tap goes to music.toggle.
    val active = music.playing || music.loading
    val play = if (active) localized(language, "暂停", "Pause", "一時停止", "일시 정지", "หยุดชั่วคราว", "Tạm dừng", "Jeda")
    else localized(language, "播放", "Play", "再生", "재생", "เล่น", "Phát", "Putar")
    val next = localized(language, "下一首", "Next track", "次の曲", "다음 곡", "เพลงถัดไป", "Bài tiếp theo", "Lagu berikutnya")
    val collapse = localized(language, "收起音乐控制", "Collapse music controls", "音楽コントロールを折りたたむ", "음악 제어 접기", "ย่อแถบควบคุมเพลง", "Thu gọn điều khiển nhạc", "Ciutkan kontrol musik")
    val close = localized(language, "关闭音乐播放", "Close music playback", "音楽再生を閉じる", "음악 재생 닫기", "ปิดการเล่นเพลง", "Đóng phát nhạc", "Tutup pemutaran musik")
    Row(verticalAlignment = Alignment.CenterVertically) {
        // In compact mode the four buttons split the row width equally. Otherwise each is 44dp
        // wide, 176dp in total.
        val weightedButton = if (compact) Modifier.weight(1f) else Modifier.width(44.dp)
        MusicDockButton("music-mini-playback", play, weightedButton, music::toggle, {
            // The pause glyph is two bars, each 24% of the width, starting at 17% and 59%, which
            // leaves an 18% gap between them.
            if (active) Canvas(Modifier.size(14.dp)) {
                val bar = size.width * 0.24f
                drawRect(accent, Offset(size.width * 0.17f, 0f), Size(bar, size.height))
                drawRect(accent, Offset(size.width * 0.59f, 0f), Size(bar, size.height))
            } else Icon(Icons.Filled.PlayArrow, null, tint = accent, modifier = Modifier.size(20.dp))
        })
        MusicDockButton("music-mini-next", next, weightedButton, { music.step(1) }, {
            // The next glyph is a triangle reaching 66% of the width, followed by a bar from 72%
            // to 90%.
            Canvas(Modifier.size(16.dp)) {
                val triangle = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(size.width * 0.66f, size.height * 0.5f)
                    lineTo(0f, size.height)
                    close()
                }
                drawPath(triangle, accent)
                val bar = size.width * 0.18f
                drawRect(accent, Offset(size.width * 0.72f, 0f), Size(bar, size.height))
            }
        })
        // In MusicDock, onCollapse is the same onToggle, so this button switches back to the round
        // form.
        MusicDockButton("music-mini-collapse", collapse, weightedButton, onCollapse, {
            Icon(ReaderGlyph.Chevron.icon, null, tint = accent, modifier = Modifier.size(18.dp))
        })
        MusicDockButton("music-mini-close", close, weightedButton, music::dismissSession, {
            Icon(Icons.Filled.Close, null, tint = accent, modifier = Modifier.size(16.dp))
        })
    }
}

/**
 * The glyphs passed in have no content description, so the button's description is set on its
 * semantics instead. The fixed 48dp height matches the minimum touch target.
 */
@Composable
private fun MusicDockButton(
    tag: String,
    description: String,
    modifier: Modifier,
    onClick: () -> Unit,
    icon: @Composable () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = modifier
            .height(48.dp)
            .testTag(tag)
            .semantics { contentDescription = description }
    ) { icon() }
}

@Composable
private fun RotatingMusicNote(accent: Color, playing: Boolean) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle so that the starting value is read again if the lifecycle owner
    // changes.
    var active by remember(lifecycle) {
        mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    DisposableEffect(lifecycle) {
        // On every event, the current state is checked again rather than the event type, so any
        // move below RESUMED stops the spin.
        val observer = LifecycleEventObserver { owner, _ ->
            active = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(observer)
        // The observer is removed when the note leaves composition or the lifecycle changes, so it
        // does not stay attached to an old lifecycle.
        onDispose { lifecycle.removeObserver(observer) }
    }
    // The angle outlives pauses, so the note resumes from where it stopped instead of snapping
    // back to upright.
    val rotation = remember {
        mutableFloatStateOf(0f)
    }
    // A change to playing or active cancels the running loop and starts this block again. A
    // stopped state returns at once and leaves the angle frozen.
    LaunchedEffect(playing, active) {
        if (!playing || !active || !ValueAnimator.areAnimatorsEnabled()) return@LaunchedEffect
        // The first frame only sets the baseline time and does not rotate anything.
        var previousFrame = withFrameNanos { it }
        // Step the rotation at most every 40 ms; a full turn takes eight seconds.
        while (true) {
            val frame = withFrameNanos { it }
            val delta = frame - previousFrame
            // previousFrame is left unchanged while skipping, so the elapsed time keeps adding up
            // until it reaches 40 ms.
            if (delta < 40_000_000L) continue
            // A 40 ms step adds 40e6 / 8e9 × 360 = 1.8°. The modulo keeps the angle within [0,
            // 360).
            rotation.floatValue = (rotation.floatValue + delta / 8_000_000_000f * 360f) % 360f
            previousFrame = frame
        }
    }
    // The rotation is read inside the graphicsLayer block, so each new angle only redraws the
    // layer and does not recompose the note.
    MusicNote(
        accent,
        Modifier
            .size(23.dp)
            .graphicsLayer { rotationZ = rotation.floatValue }
    )
}

/**
 * Draws a note shape scaled by fractions of the canvas size, so any size works. A filled stem with
 * a flag sits on the right, and an oval head sits at the lower left, overlapping the stem's base.
 */
@Composable
private fun MusicNote(accent: Color, modifier: Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val note = Path().apply {
            moveTo(w * 0.56f, h * 0.11f)
            quadraticTo(w * 0.56f, h * 0.07f, w * 0.61f, h * 0.07f)
            lineTo(w * 0.85f, h * 0.15f)
            quadraticTo(w * 0.89f, h * 0.17f, w * 0.89f, h * 0.22f)
            lineTo(w * 0.89f, h * 0.28f)
            lineTo(w * 0.65f, h * 0.20f)
            lineTo(w * 0.65f, h * 0.72f)
            lineTo(w * 0.56f, h * 0.75f)
            close()
        }
        drawPath(note, accent)
        drawOval(
            accent,
            topLeft = Offset(w * 0.16f, h * 0.66f),
            size = Size(w * 0.49f, h * 0.23f)
        )
    }
}
