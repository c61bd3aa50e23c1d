/*
 * Builds three numbered collection sections as lazy-list items: a pair of research category tiles,
 * a pair of book cards and an animated skills panel. discoverCollections is the entry point and
 * passes the caller's callbacks down. Tiles and the skills panel report a section key through
 * onBrowse, while a book card calls onOpen when a matching books entry exists and otherwise falls
 * back to onLink. Every section takes its colours from a palette chosen by surface luminance, and
 * DiscoverPair picks a side-by-side or stacked layout from width and font scale. The skills panel
 * draws a precomputed list of dots and advances its animation clock only while it has visible
 * height and the lifecycle is resumed.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay

// Dots along the outline of a square, followed by dots stacked in depth at each corner.
private val skillDots: List<SkillDot> by lazy {
    // Corners run clockwise in screen coordinates, with y pointing down, so side k runs from
    // corners[k] to corners[k + 1] and the last side wraps back to the first corner.
    val corners = listOf(
        Offset(-1f, -1f), Offset(1f, -1f), Offset(1f, 1f), Offset(-1f, 1f)
    )
    // The 336 dots split into 288 outline dots (4 depth layers × 4 sides × 18 steps) and 48 corner
    // dots (4 corners × 12 depths).
    List(336) { index ->
        val position: Offset
        val depth: Float
        if (index < 288) {
            // Index 20 gives sideIndex 1 and phase 2/18 ≈ 0.11, so it sits on the right side from
            // (1, -1) towards (1, 1), at (1, -0.78).
            val sideIndex = (index / 18) % 4
            val phase = (index % 18) / 18f
            val start = corners[sideIndex]
            val end = corners[(sideIndex + 1) % 4]
            position = start + (end - start) * phase
            // Each block of 72 indices is one layer, giving depths 0, 1/3, 2/3 and 1.
            depth = (index / 72) / 3f
        } else {
            val interior = index - 288
            // Interior index 30 lands on corners[2] = (1, 1) with depth (6 + 1) / 13 ≈ 0.54;
            // depths never reach 0 or 1, so these dots fall between the outline layers.
            position = corners[interior / 12]
            depth = (interior % 12 + 1) / 13f
        }
        // Hash-based pseudo-random value in [0, 1].
        val noise = (((index * 2654435761L) and 0xffff_ffffL) shr 24).toFloat() / 255f
        // The noise keeps the low 32 bits of the product, and the shift leaves the top 8 of them
        // (0..255) before dividing by 255. Depth shrinks the square: depth 0 scales by 0.43 and
        // depth 1 by 0.12, so deeper layers nest inside. waveX steps through 24 columns and
        // waveDepth through 14 rows (index / 24 reaches 13), and both map to [-1, 1].
        SkillDot(
            x = position.x * (0.43f - depth * 0.31f),
            y = position.y * (0.43f - depth * 0.31f),
            depth = depth,
            waveX = ((index % 24) / 23f) * 2f - 1f,
            waveDepth = (((index / 24) / 13f) * 2f - 1f),
            noise = noise
        )
    }
}

/**
 * Adds three items in a fixed order under stable keys, so the lazy list can keep each section's
 * state across recompositions. The skills section browses under the fixed key "skills".
 */
fun LazyListScope.discoverCollections(
    entries: List<Entry>,
    language: String,
    portable: PortableOffline,
    onOpen: (Entry) -> Unit,
    onBrowse: (String) -> Unit,
    onLink: (String) -> Unit
) {
    item(key = "research") {
        DiscoverResearch(language = language, onBrowse = onBrowse)
    }
    item(key = "books") {
        DiscoverBooks(
            entries = entries,
            language = language,
            portable = portable,
            onOpen = onOpen,
            onLink = onLink
        )
    }
    item(key = "skills") {
        Column(verticalArrangement = Arrangement.spacedBy(13.dp)) {
            DiscoverSectionHeading("AI Skill", "03", Modifier.testTag("discover-section-skills"))
            DiscoverSkillPortal(language) { onBrowse("skills") }
        }
    }
}

@Composable
private fun discoverCollectionsPalette(): DiscoverCollectionsPalette {
    // A surface luminance below 0.5 counts as a dark theme.
    val dark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    // Keyed only on the dark flag, so a new palette is built only when the theme crosses the
    // threshold.
    return remember(dark) { DiscoverCollectionsPalette(dark) }
}

@Composable
fun DiscoverSectionHeading(title: String, index: String, modifier: Modifier = Modifier) {
    val palette = discoverCollectionsPalette()
    // Merging descendants under a heading role lets accessibility services read the row as one
    // heading.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { heading() }) {
        // The title is capped at 78% of the row so the divider always keeps some width.
        val titleWidth = maxWidth * 0.78f
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The number is hidden from semantics, so the merged heading carries only the title.
            Text(
                index,
                color = palette.action,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clearAndSetSemantics { }
            )
            Text(
                title,
                color = palette.ink,
                fontSize = 22.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.widthIn(max = titleWidth)
            )
            // The weight makes the divider take whatever width the number, the title and the two
            // 10dp gaps leave.
            HorizontalDivider(
                modifier = Modifier.weight(1f),
                color = palette.line
            )
        }
    }
}

@Composable
private fun DiscoverResearch(language: String, onBrowse: (String) -> Unit) {
    val palette = discoverCollectionsPalette()
    Column(verticalArrangement = Arrangement.spacedBy(13.dp)) {
        DiscoverSectionHeading(UiText.RESEARCH.inLanguage(language), "01", Modifier.testTag("discover-section-research"))
        // Each tile's key doubles as the value given to onBrowse and as part of its test tag.
        DiscoverPair(
            gap = 10.dp,
            first = { modifier ->
                DiscoverResearchTile(
                    key = "journal",
                    glyph = ReaderGlyph.Stack,
                    title = sectionName("journal", language),
                    subtitle = localized(language, "理论与方法", "Theory and methods", "理論と方法", "이론과 방법", "ทฤษฎีและวิธีการ", "Lý thuyết và phương pháp", "Teori dan metode"),
                    palette = palette,
                    modifier = modifier,
                    onBrowse = onBrowse
                )
            },
            second = { modifier ->
                DiscoverResearchTile(
                    key = "papers",
                    glyph = ReaderGlyph.Paper,
                    title = sectionName("papers", language),
                    subtitle = localized(language, "研究与论证", "Research and evidence", "研究と論証", "연구와 근거", "งานวิจัยและหลักฐาน", "Nghiên cứu và bằng chứng", "Riset dan bukti"),
                    palette = palette,
                    modifier = modifier,
                    onBrowse = onBrowse
                )
            }
        )
    }
}

@Composable
private fun DiscoverResearchTile(
    key: String,
    glyph: ReaderGlyph,
    title: String,
    subtitle: String,
    palette: DiscoverCollectionsPalette,
    modifier: Modifier,
    onBrowse: (String) -> Unit
) {
    val shape = RoundedCornerShape(13.dp)
    // clip comes before background so the fill is rounded. clickable comes before padding so the
    // whole tile, padding included, responds to taps.
    Column(
        modifier
            .heightIn(min = 94.dp)
            .clip(shape)
            .background(palette.panel)
            .border(1.dp, palette.line, shape)
            .clickable(role = Role.Button) { onBrowse(key) }
            .testTag("discover-category-$key")
            .padding(13.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative because the title text follows, hence the null description.
            Icon(glyph.icon, null, Modifier.size(17.dp), tint = palette.action)
            // The weighted spacer pushes the chevron to the far end of the row.
            Spacer(Modifier.weight(1f))
            DiscoverCollectionChevron(palette.prompt)
        }
        Text(
            title,
            color = palette.ink,
            fontSize = 15.sp,
            lineHeight = 20.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(subtitle, color = palette.prompt, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

@Composable
private fun DiscoverBooks(
    entries: List<Entry>,
    language: String,
    portable: PortableOffline,
    onOpen: (Entry) -> Unit,
    onLink: (String) -> Unit
) {
    val palette = discoverCollectionsPalette()
    // Only entries in the "books" section are indexed; on duplicate ids associateBy keeps the last
    // one. The map is rebuilt only when the entries list changes.
    val entriesById = remember(entries) {
        entries.filter { it.section == "books" }.associateBy(Entry::id)
    }
    // The click handler looks the entry up again: a found entry goes to onOpen, and a missing one
    // sends onLink an address built from the language and the book's slug.
    @Composable fun bookFace(which: DiscoverBook, modifier: Modifier) = DiscoverBookFace(
        which = which,
        entry = entriesById[which.id],
        language = language,
        palette = palette,
        offline = portable,
        modifier = modifier,
        onClick = {
            val entry = entriesById[which.id]
            if (entry != null) onOpen(entry) else onLink("https://reading.example/$language/books/${which.slug}/")
        }
    )
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        DiscoverSectionHeading(UiText.BOOKS.inLanguage(language), "02", Modifier.testTag("discover-section-books"))
        // Both books always render; a missing entry only changes the title, the version and the
        // click target.
        DiscoverPair(
            gap = 10.dp,
            first = { modifier -> bookFace(DiscoverBook.Stakeholder, modifier) },
            second = { modifier -> bookFace(DiscoverBook.Blockchain, modifier) }
        )
    }
}

@Composable
private fun DiscoverBookFace(
    which: DiscoverBook,
    entry: Entry?,
    language: String,
    palette: DiscoverCollectionsPalette,
    offline: PortableOffline,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // Without an entry, the title comes from the book's per-language fallback.
    val title = entry?.title ?: which.fallbackTitle(language)
    // A blank version is treated like a missing one, so the fallback version shows.
    val version = entry?.version?.takeIf(String::isNotBlank) ?: which.fallbackVersion
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier.clickable(role = Role.Button, onClick = onClick).testTag("discover-book-${which.slug}"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The cover box has a fixed height of 164dp, and the resolved title and version are passed
        // into its content.
        BoxWithConstraints(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .height(164.dp)
                .clip(shape)
                .background(Brush.linearGradient(listOf(palette.track, palette.panel)))
                .border(1.dp, palette.line.copy(alpha = 0.72f), shape)
        ) {
            DiscoverBookFaceContent(which, entry, offline, title, version)
        }
        Column(
            Modifier.padding(horizontal = 2.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            Text(
                which.edition(language),
                color = palette.prompt,
                fontSize = 11.sp,
                lineHeight = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    color = palette.ink,
                    fontSize = 15.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                DiscoverCollectionChevron(palette.prompt)
            }
            // The "tnum" feature asks for tabular figures, so digits in version strings take equal
            // widths.
            Text(
                version,
                color = palette.update,
                fontSize = 11.sp,
                lineHeight = 15.sp,
                fontWeight = FontWeight.SemiBold,
                style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum")
            )
        }
    }
}

@Composable
fun DiscoverStakeholderJacket(
    title: String,
    version: String,
    width: Dp,
    modifier: Modifier
) {
    // All dimensions scale relative to a 72dp-wide jacket.
    val ratio = width.value / 72f
    // Dividing by the font scale cancels the user's text scaling, so text stays in proportion to
    // the jacket. At width 144dp (ratio 2) and font scale 1.3, the title gets 9.5 × 2 / 1.3 ≈
    // 14.6sp, which renders at the same size as 19sp would at scale 1.
    val textScale = LocalDensity.current.fontScale
    val textColor = Color(0xFFEDF2E6)
    // Semantics are cleared, so the jacket is not read aloud as separate text.
    Box(
        modifier.background(Color(0xFF1C2921)).clearAndSetSemantics { },
        contentAlignment = Alignment.CenterStart
    ) {
        // A 3dp strip at ratio 1 runs the full height along the start edge.
        Box(
            Modifier
                .width((3f * ratio).dp)
                .fillMaxHeight()
                .background(Color.White.copy(alpha = 0.16f))
        )
        Column(
            Modifier.padding((8f * ratio).dp),
            verticalArrangement = Arrangement.spacedBy((5f * ratio).dp)
        ) {
            Text(
                "JORDAN LEE K.M.",
                color = textColor,
                fontSize = (4.5f * ratio / textScale).sp,
                lineHeight = (5.5f * ratio / textScale).sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            Text(
                title,
                color = textColor,
                fontSize = (9.5f * ratio / textScale).sp,
                lineHeight = (10.5f * ratio / textScale).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 3
            )
            Canvas(Modifier.size(width = (32f * ratio).dp, height = (17f * ratio).dp)) {
                val strokeWidth = (0.5f * ratio).dp.toPx()
                // The radius subtracts the stroke width so each stroked circle fits inside the
                // canvas height.
                val radius = (size.height - strokeWidth) / 2f
                drawCircle(
                    Color.White.copy(alpha = 0.56f),
                    radius,
                    Offset(size.width * 0.30f, size.height / 2f),
                    style = Stroke(strokeWidth)
                )
                // Centres 34% of the width apart are closer than two radii, so the circles
                // overlap. At ratio 1 that is about 10.9dp against a radius of about 8.25dp.
                drawCircle(
                    Color.White.copy(alpha = 0.56f),
                    radius,
                    Offset(size.width * 0.64f, size.height / 2f),
                    style = Stroke(strokeWidth)
                )
            }
            Text(
                version,
                color = textColor,
                fontSize = (4.5f * ratio / textScale).sp,
                lineHeight = (5.5f * ratio / textScale).sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun DiscoverPair(
    gap: Dp,
    first: @Composable (Modifier) -> Unit,
    second: @Composable (Modifier) -> Unit
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Stacking happens at font scale 1.45 or more, or when less than 250dp is available.
        val stacked = LocalDensity.current.fontScale >= 1.45f || maxWidth < 250.dp
        if (stacked) {
            Column(verticalArrangement = Arrangement.spacedBy(gap)) {
                first(Modifier.fillMaxWidth())
                second(Modifier.fillMaxWidth())
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                // Equal weights split the row into two halves after the gap.
                first(Modifier.weight(1f))
                second(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun DiscoverCollectionChevron(color: Color) {
    Icon(ReaderGlyph.Chevron.icon, null, Modifier.size(14.dp), tint = color)
}

@Composable
private fun DiscoverSkillPortal(language: String, onClick: () -> Unit) {
    val palette = discoverCollectionsPalette()
    // Unlike DiscoverPair, this layout switches only on font scale and ignores width.
    val stacked = LocalDensity.current.fontScale >= 1.45f
    val shape = RoundedCornerShape(16.dp)
    val text = localized(
        language,
        "可复用的方法与技能",
        "Reusable methods and skills",
        "再利用できる手法とスキル",
        "다시 활용할 수 있는 방법과 기술",
        "วิธีการและทักษะที่นำกลับมาใช้ได้",
        "Phương pháp và kỹ năng có thể tái sử dụng",
        "Metode dan keterampilan yang bisa digunakan kembali"
    )
    val browse = localized(
        language,
        "查看技能",
        "Browse skills",
        "スキルを見る",
        "스킬 보기",
        "ดูทักษะ",
        "Xem kỹ năng",
        "Lihat keterampilan"
    )
    Box(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 151.dp)
            .clip(shape)
            .background(palette.panel)
            .border(1.dp, palette.ink.copy(alpha = 0.14f), shape)
            .clickable(role = Role.Button, onClick = onClick)
            .testTag("discover-skill"),
        contentAlignment = Alignment.CenterStart
    ) {
        // matchParentSize keeps the dot field out of the panel's size, which comes from the text
        // column and the 151dp minimum.
        Box(Modifier.matchParentSize(), contentAlignment = Alignment.CenterEnd) {
            // At large font scales the dots take less width (40% instead of 56%) and draw fainter,
            // leaving room for the text.
            DiscoverSkillPoints(
                color = palette.ink,
                reduced = stacked,
                modifier = Modifier
                    .fillMaxWidth(if (stacked) 0.40f else 0.56f)
                    .fillMaxHeight()
            )
        }
        // The text column is capped at 166dp only in the wide layout, so the text stays clear of
        // the dots.
        Column(
            Modifier
                .padding(19.dp)
                .then(if (stacked) Modifier else Modifier.widthIn(max = 166.dp)),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text(
                "AI Skill",
                color = palette.ink,
                fontSize = 22.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.4).sp
            )
            Text(
                text,
                color = palette.ink.copy(alpha = 0.68f),
                fontSize = 15.sp,
                lineHeight = 20.sp
            )
            Row(
                Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    browse,
                    color = palette.ink,
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Small diagonal arrow pointing up and to the right.
                Canvas(Modifier.size(9.dp)) {
                    val stroke = 1.dp.toPx()
                    drawLine(
                        palette.skill,
                        Offset(size.width * 0.12f, size.height * 0.88f),
                        Offset(size.width * 0.88f, size.height * 0.12f),
                        stroke
                    )
                    // This segment and the next form the arrowhead, meeting at the top-right point
                    // (0.88, 0.12).
                    drawLine(
                        palette.skill,
                        Offset(size.width * 0.36f, size.height * 0.12f),
                        Offset(size.width * 0.88f, size.height * 0.12f),
                        stroke
                    )
                    drawLine(
                        palette.skill,
                        Offset(size.width * 0.88f, size.height * 0.12f),
                        Offset(size.width * 0.88f, size.height * 0.64f),
                        stroke
                    )
                }
            }
        }
    }
}

@Composable
private fun DiscoverSkillPoints(color: Color, reduced: Boolean, modifier: Modifier) {
    // This flag is set from layout callbacks, not from composition, and it gates the animation
    // clock.
    val visibleState = remember { mutableStateOf(false) }
    val owner = LocalLifecycleOwner.current
    val lifecycleState by owner.lifecycle.currentStateAsState()
    // The clock runs only while the canvas has visible height and the lifecycle is at least
    // RESUMED.
    val active = visibleState.value && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
    // Keyed on active, so each change restarts the producer, and time resets to 0 on start and on
    // stop.
    val time by produceState(initialValue = 0f, active) {
        value = 0f
        if (!active) return@produceState
        val start = SystemClock.uptimeMillis()
        // About 24 updates per second. The check runs each frame, so disabling system animations
        // stops the loop, and if they are off at the start, time stays 0.
        while (ValueAnimator.areAnimatorsEnabled()) {
            value = (SystemClock.uptimeMillis() - start) / 1_000f
            delay(42)
        }
        // Returning to 0 leaves a still frame showing the square.
        value = 0f
    }
    Canvas(
        modifier.onGloballyPositioned { coordinates ->
            val bounds = coordinates.boundsInWindow()
            val height = bounds.bottom - bounds.top
            // The window bounds are clipped to parent bounds, so the height drops to 0 when the
            // canvas is clipped away entirely.
            visibleState.value = height > 0f
        }
    ) {
        // Over a 13-second cycle the square dissolves into a wave and then gathers back.
        val cycle = 13f
        val phase = time % cycle
        // The timeline runs as follows: the square holds until 2.8s, dissolves into the wave by
        // 5.3s, holds until 9.1s, gathers back by 11.6s, then holds until the cycle ends. At phase
        // 4.05 the gather input is 0.5, which eases to 0.5, so formation is 0.5.
        val gather = easeInOut((phase - 2.8f) / 2.5f)
        val separate = easeInOut((phase - 9.1f) / 2.5f)
        val formation = gather * (1f - separate)
        // morph weights the square and formation weights the wave; the two always sum to 1.
        val morph = 1f - formation
        // arc completes one full turn per cycle.
        val arc = phase / cycle * 6.2831855f
        // The square tilts by at most ±0.08 rad, swinging twice per cycle.
        val spin = sin((arc * 2f).toDouble()).toFloat() * 0.08f
        val cosY = cos(spin.toDouble()).toFloat()
        val sinY = sin(spin.toDouble()).toFloat()
        // The drift shifts each dot in proportion to its depth, which slides the layers against
        // each other to suggest perspective.
        val driftX = 0.075f + sin(arc.toDouble()).toFloat() * 0.04f
        val driftY = cos(arc.toDouble()).toFloat() * 0.065f
        // The square scales by the shorter side so it stays square. The wave scales by width and
        // height separately, so it fills the area.
        val base = size.minDimension
        val opacityScale = if (reduced) 0.30f else 0.86f
        skillDots.forEach { dot ->
            val workX = dot.x * cosY - dot.y * sinY + dot.depth * driftX
            val workY = dot.x * sinY + dot.y * cosY + dot.depth * driftY
            val chaosX = dot.waveX * 0.45f + dot.waveDepth * 0.075f
            val chaosY = dot.waveDepth * 0.16f - sin(
                (dot.waveX * 6.2f + dot.waveDepth * 1.6f - arc * 2f).toDouble()
            ).toFloat() * 0.21f
            // The figure is centred at 52% of the width and 50% of the height.
            val x = size.width * 0.52f + workX * base * morph + chaosX * size.width * formation
            val y = size.height * 0.50f + workY * base * morph + chaosY * size.height * formation
            // Noise sorts the dots into three fixed opacity tiers.
            val rawOpacity = if (dot.noise < 0.33f) 0.18f else if (dot.noise < 0.66f) 0.36f else 0.66f
            // Alpha ramps from 0 at the left edge to full at 23% of the width, so the dots fade
            // where the text sits.
            val fadeLeft = (x / (size.width * 0.23f)).coerceIn(0f, 1f)
            // The base radius is 0.6–0.96dp and pulses between 80% and 100%. Each dot's pulse is
            // offset by its noise, so the dots never pulse together.
            val radius = (0.6f + dot.noise * 0.36f) * (0.9f + cos((arc * 3f + dot.noise * 6.2831855f).toDouble()).toFloat() * 0.1f)
            drawCircle(
                color = color.copy(alpha = rawOpacity * opacityScale * fadeLeft),
                radius = radius.dp.toPx(),
                center = Offset(x, y)
            )
        }
    }
}

/**
 * A smoothstep clamped to [0, 1]: 0.25 maps to 0.156, 0.5 to 0.5 and 0.75 to 0.844, so transitions
 * start and end gently.
 */
private fun easeInOut(value: Float): Float = value.coerceIn(0f, 1f).let { it * it * (3f - 2f * it) }
