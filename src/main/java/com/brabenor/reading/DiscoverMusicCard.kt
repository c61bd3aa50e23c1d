/*
 * Renders a compact music card showing the current track, or the first track when none is current,
 * with artwork, a localized heading, title and artist, and play/pause and next buttons.
 * DiscoverMusicCard picks colours from the theme's surface luminance. It then lays out the same
 * track row and controls either stacked in a Column or side by side in a Row. Tapping the track
 * row calls onOpen, the play button calls music.toggle, and the next button calls music.step(1).
 * Every value shown is read from ReaderMusic on each composition, and nothing is remembered here.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun DiscoverMusicCard(
    music: ReaderMusic,
    language: String,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // If there is no current track and the track list is empty, the function returns before
    // composing anything, so the card takes no space.
    val track = music.current ?: music.tracks.firstOrNull() ?: return
    // A surface luminance below 0.5 counts as a dark theme, and every colour choice below branches
    // on this flag.
    val dark = MaterialTheme.colorScheme.surface.luminance() < .5f
    val accent = if (dark) Color(0xFFE8AD91) else Color(0xFF814B37)
    val border = if (dark) Color(0xFF414145) else Color(0xFFE7E7E8)
    val shape = RoundedCornerShape(9.dp)
    // At a font scale of 1.5, for example, largeText is true. This forces the stacked layout, lets
    // the title wrap to two lines and drops the artist line.
    val largeText = LocalDensity.current.fontScale >= 1.45f
    // Clipping before background and border keeps the tinted fill inside the same 9dp rounded
    // shape that the border outlines.
    val cardModifier = modifier
        .fillMaxWidth()
        .testTag("discover-music-card")
        .clip(shape)
        .background(accent.copy(alpha = .05f))
        .border(1.dp, border, shape)
    // Because the padding sits on this modifier, maxWidth below is the width inside it. For
    // example, a 220dp card leaves 206dp, which is under 214dp and so selects the stacked layout.
    BoxWithConstraints(
        modifier = cardModifier.padding(start = 10.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
    ) {
        if (largeText || maxWidth < 214.dp) {
            // End alignment places the controls on the right, under the full-width track row.
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.End,
            ) {
                DiscoverMusicTrack(track, language, accent, dark, largeText, Modifier.fillMaxWidth(), onOpen)
                DiscoverMusicControls(music, language, accent)
            }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the track row whatever width is left after the two 44dp buttons
                // (88dp), so long text ellipsizes instead of pushing the controls off the card.
                DiscoverMusicTrack(track, language, accent, dark, largeText, Modifier.weight(1f), onOpen)
                DiscoverMusicControls(music, language, accent)
            }
        }
    }
}

@Composable
private fun DiscoverMusicTrack(
    track: MusicTrack,
    language: String,
    accent: Color,
    dark: Boolean,
    largeText: Boolean,
    modifier: Modifier,
    onOpen: () -> Unit,
) {
    // This label becomes the click action's accessibility label for the whole track row.
    val openLabel = localized(
        language,
        "打开音乐播放器",
        "Open music player",
        "音楽プレーヤーを開く",
        "음악 플레이어 열기",
        "เปิดเครื่องเล่นเพลง",
        "Mở trình phát nhạc",
        "Buka pemutar musik",
    )
    // The 44dp minimum height keeps the row a usable touch target. Clipping before clickable keeps
    // the press ripple inside the 5dp rounded corners.
    val rowModifier = modifier
        .heightIn(min = 44.dp)
        .clip(RoundedCornerShape(5.dp))
        .clickable(
            onClickLabel = openLabel,
            role = Role.Button,
            onClick = onOpen,
        )
        .testTag("discover-music-open")
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MusicTrackArtwork(
            track = track,
            tint = accent,
            background = if (dark) Color(0xFF252628) else Color(0xFFFAFAFA),
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop,
            iconSize = 19.dp,
        )
        // weight(1f) lets the text column shrink next to the fixed 36dp artwork, so each Text's
        // ellipsis applies.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                musicTitle(language),
                color = accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With large text the title may take two lines, because the artist line is omitted to
            // save height.
            Text(
                track.title,
                color = if (dark) Color.White else Color.Black,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 15.sp,
                maxLines = if (largeText) 2 else 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (!largeText) {
                Text(
                    track.artist,
                    color = if (dark) Color(0xFFA6A7A8) else Color(0xFF5D636A),
                    fontSize = 11.sp,
                    lineHeight = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun DiscoverMusicControls(
    music: ReaderMusic,
    language: String,
    accent: Color,
) {
    // Loading counts as playing, so while a track loads the button already shows the pause glyph
    // and the "Pause" label.
    val playing = music.playing || music.loading
    val play = if (playing) localized(language, "暂停", "Pause", "一時停止", "일시 정지", "หยุดชั่วคราว", "Tạm dừng", "Jeda") else localized(language, "播放", "Play", "再生", "재생", "เล่น", "Phát", "Putar")
    val next = localized(language, "下一首", "Next track", "次の曲", "다음 곡", "เพลงถัดไป", "Bài tiếp theo", "Lagu berikutnya")
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The localized label is set through semantics on the 44dp button, so it follows the
        // current play state.
        IconButton(
            onClick = music::toggle,
            modifier = Modifier
                .size(44.dp)
                .testTag("discover-music-playback")
                .semantics { contentDescription = play },
        ) {
            // The 32dp circle tinted with the accent at 10% alpha sits centred in the 44dp touch
            // area.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(accent.copy(alpha = .1f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                if (playing) {
                    // Pause glyph: two vertical bars
                    Canvas(Modifier.size(13.dp)) {
                        // Each bar is 23% of the width, about 3dp on the 13dp canvas. The first
                        // spans 17% to 40% and the second 60% to 83%, leaving a gap of about
                        // 2.6dp.
                        drawRect(
                            accent,
                            topLeft = Offset(size.width * .17f, 0f),
                            size = Size(size.width * .23f, size.height),
                        )
                        drawRect(
                            accent,
                            topLeft = Offset(size.width * .60f, 0f),
                            size = Size(size.width * .23f, size.height),
                        )
                    }
                } else {
                    // The content description is null because the enclosing button already
                    // supplies the Play label through semantics.
                    Icon(
                        Icons.Filled.PlayArrow,
                        contentDescription = null,
                        tint = accent,
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
        }
        // step(1) is called with a forward offset of one. The label and glyph do not change with
        // the playing state.
        IconButton(
            onClick = { music.step(1) },
            modifier = Modifier
                .size(44.dp)
                .testTag("discover-music-next")
                .semantics { contentDescription = next },
        ) {
            // Skip-next glyph: a triangle followed by a vertical bar
            Canvas(Modifier.size(15.dp)) {
                // The triangle points right from the left edge. Its tip at 67% of the width is
                // vertically centred, so it meets the bar's height at both ends.
                val triangle = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(size.width * .67f, size.height / 2f)
                    lineTo(0f, size.height)
                    close()
                }
                drawPath(triangle, accent)
                // The bar spans 74% to 91% of the width, about 2.6dp wide on the 15dp canvas, with
                // a gap of roughly 1dp after the triangle's tip.
                drawRect(
                    accent,
                    topLeft = Offset(size.width * .74f, 0f),
                    size = Size(size.width * .17f, size.height),
                )
            }
        }
    }
}
