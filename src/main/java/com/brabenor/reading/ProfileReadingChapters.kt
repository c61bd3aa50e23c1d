/*
 * Renders one profile section, either journeys or methods, as a stack of chapter bodies with a
 * chapter visual overlaid on top that follows the reader. Chapter text is parsed once from the
 * profile JSON. Each body records its measured position into chapterFrames, and the section's own
 * item in the LazyListState supplies the viewport geometry. Derived states turn these into a tie
 * line, a focus anchor and a title offset; a snapshotFlow uses them to pick the selected chapter.
 * The callback given to ChapterVisual animates the list so that a chapter's top lands on the tie
 * line, and jumpingTo with jumpCount pauses scroll-based selection while that jump runs.
 */
package com.brabenor.reading

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.math.roundToInt

// Builds the chapter list from the profile JSON, tracks the scroll viewport and
// the focused chapter, and lays out the chapter heading, rule and bodies.
@Composable
internal fun ProfileReadingChapters(
    profile: JSONObject,
    sectionLabel: String,
    isMethod: Boolean,
    motionEnabled: Boolean,
    state: LazyListState,
) {
    val section = if (isMethod) "method" else "journey"
    val headingLabel = if (isMethod) "method" else "experience"
    // Parsed only when isMethod or profile changes. getJSONArray and getString throw JSONException
    // when a key is missing, while optString gives "" for an absent lead.
    val chapters = remember(isMethod, profile) {
        profile.getJSONArray(if (isMethod) "methods" else "journeys").let { array ->
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                // A keyword array of "a" and "b" becomes "a  ·  b"; with no keywords array the
                // result is "".
                val keywords = item.optJSONArray("keywords")?.let { values ->
                    (0 until values.length()).joinToString("  ·  ") { values.getString(it) }
                }.orEmpty()
                ProfileChapterText(
                    item.getString("title"),
                    item.getString("tag"),
                    item.getString("body"),
                    item.optString("lead"),
                    keywords,
                )
            }
        }
    }
    val density = LocalDensity.current
    // At a font scale of 1.45 or more the text is compact, and titleFloats is then always false.
    val compactChapterText = density.fontScale >= 1.45f
    val scope = rememberCoroutineScope()
    // Keyed on chapters, so frames measured for an earlier chapter list are dropped along with it.
    val chapterFrames = remember(chapters) { mutableStateMapOf<Int, ChapterFrame>() }
    val chaptersTop = remember { mutableIntStateOf(0) }
    val chaptersHeight = remember { mutableIntStateOf(0) }
    val titleHeight = remember { mutableIntStateOf(0) }
    val selectedIndex = remember(chapters) { mutableIntStateOf(0) }
    val jumpingTo = remember(chapters) { mutableStateOf<Int?>(null) }
    val jumpCount = remember { mutableIntStateOf(0) }
    // Null whenever no visible list item has a key equal to section. itemTop is the item's offset
    // from the viewport start, so it turns negative once the item's top scrolls past, and height
    // is the visible viewport length.
    val viewport by remember(state, section) {
        derivedStateOf {
            state.layoutInfo.visibleItemsInfo.firstOrNull { it.key == section }?.let { item ->
                ChapterViewport(
                    item.index,
                    item.offset - state.layoutInfo.viewportStartOffset,
                    state.layoutInfo.viewportEndOffset - state.layoutInfo.viewportStartOffset,
                    state.layoutInfo.beforeContentPadding,
                )
            }
        }
    }
    // The title floats only in a viewport of at least 460dp that still leaves 220dp below the
    // visual.
    val floatingTitleLimit = with(density) { 460.dp.roundToPx() }
    val floatingTitleGap = with(density) { 220.dp.roundToPx() }
    val selectionMargin = with(density) { 2.dp.roundToPx() }
    // Whether the chapter visual sticks to the top of the viewport while reading.
    val titleFloats by remember(compactChapterText, floatingTitleLimit, floatingTitleGap, state, section) {
        derivedStateOf {
            val currentViewport = viewport ?: return@derivedStateOf false
            !compactChapterText &&
                currentViewport.height >= floatingTitleLimit &&
                currentViewport.height - titleHeight.intValue >= floatingTitleGap
        }
    }
    // Focus line in viewport pixels. In a 1000px viewport with a 300px visual, a floating title
    // gives 300 + 700 * 0.35 = 545; otherwise the line sits at 360.
    val tieLine by remember(state, section, compactChapterText, floatingTitleLimit, floatingTitleGap) {
        derivedStateOf {
            val height = viewport?.height ?: 0
            if (titleFloats) {
                titleHeight.intValue + (height - titleHeight.intValue) * 0.35f
            } else {
                height * 0.36f
            }
        }
    }
    // Moves the tie line into the chapters Box's coordinates, where frame tops are measured. With
    // itemTop -200, chaptersTop 400 and tieLine 545, the anchor is 345.
    val focusAnchor by remember(state, section, compactChapterText, floatingTitleLimit, floatingTitleGap) {
        derivedStateOf {
            tieLine - (viewport?.itemTop ?: 0) - chaptersTop.intValue
        }
    }
    // Shifts the visual down by however far the chapters Box's top has scrolled above the
    // viewport, clamped so it stops at the Box's bottom. With itemTop -900 and chaptersTop 400 the
    // offset is 500, capped at chaptersHeight minus titleHeight.
    val titleOffset by remember(state, section, compactChapterText, floatingTitleLimit, floatingTitleGap) {
        derivedStateOf {
            if (titleFloats) {
                (-(viewport?.itemTop ?: 0) - chaptersTop.intValue).coerceIn(
                    0,
                    maxOf(0, chaptersHeight.intValue - titleHeight.intValue),
                )
            } else {
                0
            }
        }
    }
    // True when any part of the visual overlaps the viewport; it only controls whether particles
    // run.
    val titleVisible by remember(state, section, compactChapterText, floatingTitleLimit, floatingTitleGap) {
        derivedStateOf {
            val currentViewport = viewport ?: return@derivedStateOf false
            val titleTop = currentViewport.itemTop + chaptersTop.intValue + titleOffset
            titleTop < currentViewport.height && titleTop + titleHeight.intValue > 0
        }
    }
    LaunchedEffect(chapters, selectionMargin) {
        // Picks the chapter under the focus line while no jump is running.
        snapshotFlow {
            // A null result leaves selectedIndex unchanged, because collect ignores it.
            if (jumpingTo.value != null) return@snapshotFlow null
            val currentViewport = viewport ?: return@snapshotFlow null
            val chaptersOffset = currentViewport.itemTop + chaptersTop.intValue
            // Only frames that at least partly overlap the viewport take part in selection.
            val visibleFrames = chapterFrames.values.filter { fragment ->
                fragment.top + chaptersOffset < currentViewport.height &&
                    fragment.bottom + chaptersOffset > 0
            }
            selectChapter(
                visibleFrames,
                focusAnchor,
                selectedIndex.intValue,
                selectionMargin,
            )
        }.collect { selected -> selected?.let { selectedIndex.intValue = it } }
    }
    // Falls back to the integer selected index whenever chapterProgress returns null.
    val scrollProgress by remember(
        chapters, state, section, compactChapterText, floatingTitleLimit, floatingTitleGap,
    ) {
        derivedStateOf {
            chapterProgress(chapterFrames.values, focusAnchor)
                ?: selectedIndex.intValue.toFloat()
        }
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ChapterRule()
        Spacer(Modifier.height(36.dp))
        val sectionNumber = if (isMethod) "03" else "02"
        // Reads "journeyTitle" or "methodTitle"; getString throws if the key is absent.
        val sectionTitle = profile.getString("${section}Title")
        val sectionSubtitle = if (isMethod) profile.getString("methodSubtitle") else ""
        ChapterHeading(sectionNumber, sectionLabel, sectionTitle, sectionSubtitle, headingLabel)
        // With no chapters, the Box and the visual are left out, and chapterFrames stays empty.
        if (chapters.isNotEmpty()) {
            Spacer(Modifier.height(21.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onPlaced { coordinates ->
                        chaptersTop.intValue = coordinates.positionInParent().y.roundToInt()
                    }
                    .onSizeChanged { size -> chaptersHeight.intValue = size.height },
                contentAlignment = Alignment.TopStart,
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Reserves room for the visual, which is drawn over this Column in the same
                    // Box. titleHeight is 0 until the visual is measured, so the spacer grows on a
                    // later pass.
                    Spacer(Modifier.height(with(density) { titleHeight.intValue.toDp() }))
                    // Each frame's top is relative to this inner Column, so it already includes
                    // the spacer above.
                    chapters.forEachIndexed { index, chapter ->
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .onPlaced { coordinates ->
                                    chapterFrames[index] = ChapterFrame(
                                        index,
                                        coordinates.positionInParent().y.roundToInt(),
                                        coordinates.size.height,
                                    )
                                },
                        ) {
                            // Only journey bodies get told whether they are the selected chapter.
                            if (isMethod) {
                                MethodChapterBody(chapter, index)
                            } else {
                                JourneyChapterBody(
                                    chapter,
                                    index,
                                    selectedIndex.intValue == index,
                                )
                            }
                        }
                    }
                }
                val visualIndex = selectedIndex.intValue
                // Progress follows the scroll only with motion enabled and no jump running;
                // otherwise the visual snaps to the whole selected index.
                val visualProgress = if (
                    motionEnabled && jumpingTo.value == null
                ) {
                    scrollProgress
                } else {
                    selectedIndex.intValue.toFloat()
                }
                val particlesActive = motionEnabled && titleVisible
                // Declared after the chapters so it draws on top. Its measured height feeds
                // titleHeight, which in turn drives the spacer, tieLine and titleOffset.
                ChapterVisual(
                    chapters,
                    visualIndex,
                    visualProgress,
                    isMethod,
                    compactChapterText,
                    particlesActive,
                    Modifier
                        .offset { IntOffset(0, titleOffset) }
                        .onSizeChanged { size -> titleHeight.intValue = size.height },
                ) { index ->
                    val targetTop = chapterFrames[index]?.top
                    // Target and viewport are captured when the callback runs, so the scroll
                    // distance reflects the layout at that moment.
                    val currentViewport = viewport
                    // This is set before the scroll launches so that selection-by-scroll is paused
                    // for the whole animation. The finally block clears it even if the scroll is
                    // cancelled, unless a newer jump has started since.
                    jumpingTo.value = index
                    // Each jump gets its own number, so only the latest jump's finally block
                    // clears jumpingTo.
                    val jump = ++jumpCount.intValue
                    scope.launch {
                        try {
                            if (targetTop != null && currentViewport != null) {
                                // Scrolls by the chapter's viewport position minus the tie line.
                                // With itemTop -200, chaptersTop 400, targetTop 1200 and tieLine
                                // 545, that is 855px. Without a frame or a viewport nothing
                                // scrolls, but the selection still changes.
                                state.animateScrollBy(
                                    currentViewport.itemTop + chaptersTop.intValue + targetTop - tieLine,
                                )
                            }
                            // Skipped when the scroll is cancelled, because the exception leaves
                            // the try block first.
                            selectedIndex.intValue = index
                        } finally {
                            if (jumpCount.intValue == jump) jumpingTo.value = null
                        }
                    }
                }
            }
        }
        // Journeys show their subtitle below the chapters, while methods pass theirs to the
        // heading.
        if (!isMethod) {
            Spacer(Modifier.height(21.dp))
            Text(
                text = profile.getString("journeySubtitle"),
                color = ProfileMuted,
                fontSize = 15.sp,
                lineHeight = 22.sp,
            )
        }
        Spacer(Modifier.height(36.dp))
    }
}
