/*
 * Builds a clickable "About" card for a discover list: a portrait on the left and a text block on
 * the right with a title, a fitted two-line name and a role line that types through several
 * localized phrases. DiscoverProfile works out whether the list's "heading" item is on screen and
 * whether the font scale counts as large, then passes both flags down to ProfileMasthead and
 * ProfileRole. ProfileRole runs the typewriter loop only while the heading is visible, the
 * lifecycle is resumed, text is not large and animations are not scaled to zero. fittedStyle
 * shrinks font sizes so the widest line fits the available width.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * The newline splits the name into exactly two lines, which the name's maxLines of 2 and the width
 * fitting rely on.
 */
private const val ProfileName = "JORDAN\nBLAKE K.T."
private val ProfileTitleInk = Color(0xFFF5F5F5)
private val ProfileSecondaryInk = Color(0xFFB7B9BB)

/**
 * Order matters: the first entry is the resting text shown whenever the animation is off, and the
 * loop cycles through the rest in this order.
 */
internal fun profileRoles(language: String) = listOf(
    localized(language, "构建治理框架", "Designing governance", "ガバナンスフレームワークの構築", "거버넌스 프레임워크를 구축합니다", "สร้างกรอบการกำกับดูแล", "Xây dựng khung quản trị vốn", "Pembangunan kerangka tata kelola"),
    localized(language, "策划协作路径", "Planning collaboration", "協力の道筋を計画する", "협력 경로를 계획합니다", "วางแผนเส้นทางความร่วมมือ", "Kế hoạch hóa con đường hợp tác", "Perencanaan jalur kerja sama"),
    localized(language, "推动实践落地", "Putting ideas to work", "実践の推進", "실제 적용을 추진합니다", "นำแนวคิดไปปฏิบัติจริง", "Thúc đẩy việc thực hiện", "Memajukan praktik yang nyata"),
    localized(language, "持续验证改进", "Testing and refining", "継続的な検証と改善", "지속적으로 검증하고 개선합니다", "ตรวจสอบและปรับปรุงต่อเนื่อง", "Liên tục kiểm tra và cải thiện", "Terus verifikasi dan perbaikan"),
    localized(language, "研究共同创造", "Studying co-creation", "共創の研究", "공동 창조를 연구합니다", "วิจัยการร่วมสร้างสรรค์", "Nghiên cứu đồng sáng tạo", "Penelitian penciptaan bersama"),
)

/**
 * The whole card is one button whose accessible label replaces all inner text, so the changing
 * role text is never announced.
 */
@Composable
internal fun DiscoverProfile(language: String, listState: LazyListState, onClick: () -> Unit) {
    val about = localized(language, "关于我", "About", "自己紹介", "소개", "เกี่ยวกับผม", "Về tôi", "Tentang Saya")
    val label = localized(language, "关于我，Jordan Blake K.T.", "About Jordan Blake K.T.", "Jordan Blake K.T. について", "Jordan Blake K.T. 소개", "เกี่ยวกับ Jordan Blake K.T.", "Về Jordan Blake K.T.", "Tentang Jordan Blake K.T.")
    // The heading counts as visible only if it is laid out and overlaps the viewport; for example,
    // offset -50 with size 40 ends at -10, which is not past viewport start 0, so it is not
    // visible.
    val visible by remember(listState) { derivedStateOf { listState.layoutInfo.visibleItemsInfo.any { it.key == "heading" && it.offset + it.size > listState.layoutInfo.viewportStartOffset && it.offset < listState.layoutInfo.viewportEndOffset } } }
    val shape = RoundedCornerShape(18.dp)
    // At 1.45x font scale or more, the portrait is dropped, text wraps freely, no fitting is
    // applied and the role animation stops.
    val largeText = LocalDensity.current.fontScale >= 1.45f
    BoxWithConstraints(
        Modifier.fillMaxWidth().clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF181818), Color(0xFF101112))))
            .border(1.dp, Color.White.copy(alpha = 0.12f), shape)
            .clickable(role = Role.Button, onClick = onClick),
    ) {
        // The portrait takes roughly a third of the card and is kept between 100dp and 180dp; a
        // 300dp card gives (300+44)*0.36 = 123.84dp, while a 500dp card gives 195.84dp and is
        // clamped to 180dp.
        val portraitWidth = ((maxWidth + 44.dp) * 0.36f).coerceIn(100.dp, 180.dp)
        Row(Modifier.fillMaxWidth().heightIn(min = 211.dp).clearAndSetSemantics { contentDescription = label }, verticalAlignment = Alignment.CenterVertically) {
            if (!largeText) {
                ProfilePortrait(Modifier.width(portraitWidth).height(211.dp))
            }
            ProfileMasthead(language, about, visible, largeText, Modifier.weight(1f))
        }
    }
}

@Composable
private fun ProfilePortrait(modifier: Modifier) {
    val image = ImageBitmap.imageResource(R.drawable.discover_portrait)
    // Offscreen compositing keeps the DstIn fade below confined to the portrait's own layer, so it
    // does not punch through the card background.
    Canvas(modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
        // The image is laid out on a 310-unit-tall design grid: a 310px-tall canvas gives scale 1
        // and draws the image at 440x590px, 13px above the top, centred horizontally then nudged
        // 2dp left, so it overflows and is cropped by the canvas.
        val scale = size.height / 310f
        val width = 440f * scale
        val height = 590f * scale
        drawImage(image, dstOffset = IntOffset(((size.width - width) / 2f - 2.dp.toPx()).roundToInt(), (-13f * scale).roundToInt()), dstSize = IntSize(width.roundToInt(), height.roundToInt()))
        // Fade the right edge of the portrait out into the card background.
        drawRect(Brush.horizontalGradient(0.78f to Color.Black, 1f to Color.Transparent), blendMode = BlendMode.DstIn)
    }
}

@Composable
private fun ProfileMasthead(language: String, about: String, visible: Boolean, largeText: Boolean, modifier: Modifier) {
    val role = localized(language, "研究者 · 实践者", "Researcher & practitioner", "研究者・実践者", "연구자 · 실천자", "นักวิจัย · ผู้ปฏิบัติ", "NHÀ NGHIÊN CỨU · NGƯỜI THỰC HÀNH", "Peneliti · Praktisi")
    val focus = localized(language, "利益相关者资本治理", "Stakeholder capital governance", "ステークホルダー資本ガバナンス", "이해관계자 자본 거버넌스", "การกำกับดูแลทุนของผู้มีส่วนได้ส่วนเสีย", "Quản trị vốn các bên liên quan", "Tata Kelola Modal Pemangku Kepentingan")
    val roles = remember(language) { profileRoles(language) }
    BoxWithConstraints(modifier.padding(start = 15.dp, top = 20.dp, end = 19.dp, bottom = 20.dp)) {
        val nameStyle = TextStyle(fontSize = 31.sp, fontWeight = FontWeight.Black, lineHeight = 35.sp, letterSpacing = (-1).sp)
        // The fit is measured on both name lines at once, so the longer line decides the size,
        // which never drops below 64% of 31sp.
        val (nameSize, nameLine) = fittedStyle(ProfileName, nameStyle, maxWidth, 0.64f, largeText)
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Text(role, color = ProfileSecondaryInk, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, lineHeight = 13.sp)
            Text(
                ProfileName,
                color = ProfileTitleInk,
                maxLines = if (largeText) Int.MAX_VALUE else 2,
                style = nameStyle.copy(fontSize = nameSize, lineHeight = nameLine),
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(focus, color = ProfileSecondaryInk, fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 13.sp)
                // The masthead's padded width is passed explicitly so the role text is fitted
                // against the same width as the name.
                ProfileRole(roles, visible, largeText, this@BoxWithConstraints.maxWidth)
            }
            Spacer(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.18f)))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(about, color = ProfileTitleInk, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 14.sp)
                // Small diagonal arrow pointing up and to the right.
                Canvas(Modifier.size(9.dp)) {
                    val arrowColor = Color(0xFFA7CBFF)
                    val end = Offset(size.width * 0.82f, size.height * 0.18f)
                    drawLine(arrowColor, Offset(size.width * 0.18f, size.height * 0.82f), end, 1.2.dp.toPx(), StrokeCap.Round)
                    drawLine(arrowColor, Offset(size.width * 0.28f, end.y), end, 1.2.dp.toPx(), StrokeCap.Round)
                    drawLine(arrowColor, end, Offset(end.x, size.height * 0.72f), 1.2.dp.toPx(), StrokeCap.Round)
                }
            }
        }
    }
}

@Composable
private fun ProfileRole(roles: List<String>, visible: Boolean, largeText: Boolean, maxWidth: Dp) {
    val owner = LocalLifecycleOwner.current
    // Seeded from the current state so the first composition is correct before any lifecycle event
    // arrives.
    val isActive = remember(owner.lifecycle) { mutableStateOf(owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    DisposableEffect(owner.lifecycle) {
        // Every event rechecks the state, so pausing sets this false and resuming sets it true
        // again.
        val observer = LifecycleEventObserver { _, _ -> isActive.value = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
    val text = remember(roles) { mutableStateOf(roles.first()) }
    val cursor = remember { mutableStateOf(false) }
    // Any change to these keys cancels the running loop and restarts it from the first role, so an
    // interrupted cycle never leaves partly typed text.
    LaunchedEffect(roles, visible, isActive.value, largeText) {
        text.value = roles.first()
        // A missing MotionDurationScale counts as animating; only an explicit scale of 0 disables
        // it.
        val animate = visible && isActive.value && !largeText && currentCoroutineContext()[MotionDurationScale]?.scaleFactor != 0f
        cursor.value = animate
        if (!animate) return@LaunchedEffect
        var index = 0
        // Typewriter cycle: pause, erase the current role, then type the next one.
        while (true) {
            // Rechecked at the start of each cycle so turning animations off mid-run returns to
            // the static first role.
            if (currentCoroutineContext()[MotionDurationScale]?.scaleFactor == 0f) {
                text.value = roles.first()
                cursor.value = false
                return@LaunchedEffect
            }
            // One cycle holds for 2.1s, erases at 42ms per character, pauses 240ms and types at
            // 72ms per character; a 20-character role takes 840ms to erase and the next
            // 20-character role 1440ms to type.
            delay(2_100)
            val current = roles[index]
            // Starting at lastIndex drops one character per step and ends on the empty string.
            for (length in current.lastIndex downTo 0) {
                delay(42)
                text.value = current.take(length)
            }
            delay(240)
            // Wraps around, so with five roles index 4 goes back to 0.
            index = (index + 1) % roles.size
            val next = roles[index]
            for (length in 1..next.length) {
                delay(72)
                text.value = next.take(length)
            }
        }
    }
    val roleStyle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 16.sp)
    // All roles are measured together, so the font size fits the widest one and stays fixed as the
    // text changes; 4dp is reserved for the 1dp cursor plus 3dp spacing.
    val (roleSize, roleLine) = fittedStyle(roles.joinToString("\n"), roleStyle, maxWidth - if (cursor.value) 4.dp else 0.dp, 0.7f, largeText)
    Row(Modifier.heightIn(min = 17.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(
            if (cursor.value) text.value else roles.first(),
            Modifier.weight(1f, fill = false),
            color = ProfileTitleInk,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (largeText) Int.MAX_VALUE else 1,
            style = roleStyle.copy(fontSize = roleSize, lineHeight = roleLine),
        )
        // The cursor is a static bar that is shown while animating; it does not blink.
        if (cursor.value) Spacer(Modifier.width(1.dp).height(13.dp).background(ProfileTitleInk.copy(alpha = 0.62f)))
    }
}

// Scales font size and line height down so the widest line fits the given width, but not below minScale.
@Composable
private fun fittedStyle(text: String, start: TextStyle, width: Dp, minScale: Float, largeText: Boolean): Pair<TextUnit, TextUnit> {
    // Large text keeps the original sizes and skips measuring altogether.
    if (largeText) return start.fontSize to start.lineHeight
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // Cached on every input, so the text is measured again only when the text, style, width,
    // density or measurer changes.
    return remember(text, start, width, density, measurer) {
        val measure = measurer.measure(AnnotatedString(text), start)
        // Worked example: 200dp at density 2 is 400px; a widest line of 500px gives 0.8, so
        // 31sp/35sp becomes 24.8sp/28sp, while an 800px line gives 0.5, which is raised to
        // minScale. The result is never above 1, and the 1px floor prevents division by zero for
        // empty text.
        val scale = (with(density) { width.toPx() } / measure.size.width.coerceAtLeast(1)).coerceIn(minScale, 1f)
        start.fontSize * scale to start.lineHeight * scale
    }
}
