/*
 * Projects world-map feature coordinates into canvas pixels, hit-tests screen points against those
 * features, and supplies the playback and header controls around the map.
 * transformWorldCoordinates and geoIndexForScreenPoint use the same projection: geoPixelScale fits
 * the subject bounds into the viewport, centring offsets come from that unzoomed scale, and the
 * zoom factor multiplies only the per-point scale, so hit results line up with drawn shapes. The
 * composables hold no state of their own; they show the index, play state and speed they are given
 * and report changes through callbacks. Smaller helpers parse precision labels, dim colours and
 * build report cache keys.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

internal data class MapReport(
    val rows: List<MapRow>,
    val playable: List<MapRow>,
    val unknownCode: String?,
    val unlocated: Long,
    val precision: MapPrecision,
    val fixtureVersion: String,
)

/**
 * Width and height are plain differences, so a box with minX -180 and maxX 180 has width 360, and
 * a box whose max is below its min gives a negative size.
 */
private data class MapBoundingBox(
    val minX: Double,
    val maxX: Double,
    val minY: Double,
    val maxY: Double,
) {
    val width: Double get() = maxX - minX
    val height: Double get() = maxY - minY
}

/**
 * The step buttons check activeIndex against yearBoundaries while the track draws yearLabels, so
 * both lists need the same length for the buttons and the track to agree.
 */
@Composable
private fun WorldPlaybackControls(
    yearBoundaries: List<Int>,
    yearLabels: List<String>,
    activeIndex: Int,
    playing: Boolean,
    speed: PlaybackSpeed,
    language: String,
    enabled: Boolean,
    modifier: Modifier,
    onIndexChange: (Int) -> Unit,
    onStep: (Int) -> Unit,
    onPlaying: (Boolean) -> Unit,
    onSpeed: (PlaybackSpeed) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The step buttons send a relative delta of -1 or +1 rather than a new index, and the
            // caller applies it; back is disabled at index 0 and forward at the last boundary.
            IconButton(
                glyph = ReaderGlyph.SkipPrevious,
                size = 32,
                contentDescription = MapCopy.StepBack.text(language),
                enabled = enabled && activeIndex > 0,
                onClick = { onStep(-1) },
                modifier = Modifier.testTag("dashboard-world-step-back"),
            )
            // The click sends the negation of the current playing flag, so one button both starts
            // and pauses playback.
            IconButton(
                glyph = if (playing) ReaderGlyph.Pause else ReaderGlyph.Play,
                size = 36,
                contentDescription = MapCopy.play(language, playing),
                enabled = enabled,
                onClick = { onPlaying(!playing) },
                modifier = Modifier.testTag("dashboard-world-play-pause"),
            )
            IconButton(
                glyph = ReaderGlyph.SkipNext,
                size = 32,
                contentDescription = MapCopy.StepForward.text(language),
                enabled = enabled && activeIndex < yearBoundaries.lastIndex,
                onClick = { onStep(1) },
                modifier = Modifier.testTag("dashboard-world-step-forward"),
            )
            WorldSpeedControl(
                speed = speed,
                language = language,
                enabled = enabled,
                onSpeed = onSpeed,
            )
            // The weight(1f) modifier gives the track all the row width left after the fixed
            // buttons, and the track also gets onPlaying, so it can change the play state itself.
            WorldTimelineTrack(
                labels = yearLabels,
                activeIndex = activeIndex,
                language = language,
                enabled = enabled,
                modifier = Modifier.weight(1f),
                onIndexChange = onIndexChange,
                onPlaying = onPlaying,
            )
        }
    }
}

/**
 * Returns the index of the first feature in MAP_GEO_FEATURES order whose geometry contains the
 * point, or null if none does. A cheap worldFeatureMayContainPoint check runs before the exact
 * geoContainsPoint test, and features without geometry can never be hit.
 */
private fun geoIndexForScreenPoint(
    x: Float,
    y: Float,
    canvasSize: Size,
    viewport: Rect,
    bounds: MapBoundsSet,
    scale: Double,
): Int? {
    // As in transformWorldCoordinates, mapScale includes the zoom factor while the centring
    // offsets below are computed from the unzoomed renderedScale.
    val renderedScale = geoPixelScale(
        canvasWidth = canvasSize.width.toDouble(),
        canvasHeight = canvasSize.height.toDouble(),
        viewportX = viewport.x.toDouble(),
        viewportY = viewport.y.toDouble(),
        viewportWidth = viewport.width.toDouble(),
        viewportHeight = viewport.height.toDouble(),
        subjectMinX = bounds.subject.minX,
        subjectMaxX = bounds.subject.maxX,
        subjectMinY = bounds.subject.minY,
        subjectMaxY = bounds.subject.maxY,
    )
    val mapScale = scale * renderedScale
    for (index in MAP_GEO_FEATURES.indices) {
        val feature = MAP_GEO_FEATURES[index]
        val geometry = feature.geometry ?: continue
        if (!worldFeatureMayContainPoint(
                x = x.toDouble(),
                y = y.toDouble(),
                feature = feature,
                canvasWidth = canvasSize.width.toDouble(),
                canvasHeight = canvasSize.height.toDouble(),
                viewportX = viewport.x.toDouble(),
                viewportY = viewport.y.toDouble(),
                viewportWidth = viewport.width.toDouble(),
                viewportHeight = viewport.height.toDouble(),
                bounds = bounds,
                scale = scale,
            )
        ) continue
        // The translate values repeat transformWorldCoordinates exactly. For example, a 400-wide
        // canvas, a 360-wide subject and a renderedScale of 1 give translateX = viewport.x + 20.
        if (
            geoContainsPoint(
                point = geometry,
                x = x.toDouble(),
                y = y.toDouble(),
                translateX = viewport.x.toDouble() + (canvasSize.width - bounds.subject.width * renderedScale) / 2.0,
                translateY = viewport.y.toDouble() + (canvasSize.height - bounds.subject.height * renderedScale) / 2.0,
                scale = mapScale,
                offsetX = bounds.subject.minX,
                offsetY = bounds.subject.minY,
            )
        ) {
            // The loop stops at the first match, so where features overlap, the lower index wins.
            return index
        }
    }
    return null
}

/**
 * Takes the trimmed label, or the trimmed raw value if the label is blank, or the fallback's label
 * if both are blank. A source of at most 32 letters, digits, underscores, hyphens or dots, such as
 * "country_v2", goes to fromCode. Anything else, such as text with spaces, becomes free text that
 * keeps the fallback's is_aggregate.
 */
private fun MapPrecision.Companion.forBuckets(
    label: String,
    raw: String,
    fallback: MapPrecision,
): MapPrecision {
    val source = label.trim().ifEmpty { raw.trim().ifEmpty { fallback.label } }
    val codeLike = source.length <= 32
        && source.all { it.isLetterOrDigit() || it == '_' || it == '-' || it == '.' }
    if (codeLike) return fromCode(source)
    // The text is cut at 48 code points rather than 48 chars, so a surrogate pair is never split
    // in half.
    val text = source.codePoints().toArray().take(48).map { String(Character.toChars(it)) }.joinToString("")
    return MapPrecision(text, fallback.is_aggregate)
}

/**
 * Maps each coordinate pair to x = translateX + (pair[0] - minX) * mapScale, and y the same way,
 * with y not flipped. Example: a 400x200 canvas at viewport 0, a 360x180 subject from (-180, -90),
 * renderedScale 1 and scale 2 give translate (20, 10), and point (0, 0) lands at (380, 190).
 * Because centring ignores the zoom, zooming grows the map from the subject's minimum corner. A
 * feature without geometry yields an empty list.
 */
internal fun transformWorldCoordinates(
    feature: MapGeoFeature,
    canvasWidth: Double,
    canvasHeight: Double,
    viewportX: Double,
    viewportY: Double,
    viewportWidth: Double,
    viewportHeight: Double,
    bounds: MapBoundsSet,
    scale: Double,
): List<Offset> {
    val geometry = feature.geometry ?: return emptyList()
    val renderedScale = geoPixelScale(
        canvasWidth = canvasWidth,
        canvasHeight = canvasHeight,
        viewportX = viewportX,
        viewportY = viewportY,
        viewportWidth = viewportWidth,
        viewportHeight = viewportHeight,
        subjectMinX = bounds.subject.minX,
        subjectMaxX = bounds.subject.maxX,
        subjectMinY = bounds.subject.minY,
        subjectMaxY = bounds.subject.maxY,
    )
    val mapScale = renderedScale * scale
    val translateX = viewportX +
        (canvasWidth - bounds.subject.width * renderedScale) / 2.0
    val translateY = viewportY +
        (canvasHeight - bounds.subject.height * renderedScale) / 2.0
    return geoCoordinatePairs(geometry).map { pair ->
        Offset(
            x = (translateX + (pair[0] - bounds.subject.minX) * mapScale).toFloat(),
            y = (translateY + (pair[1] - bounds.subject.minY) * mapScale).toFloat(),
        )
    }
}

@Composable
private fun WorldMapMenuHeader(
    language: String,
    status: LoadStatus,
    exact: Boolean,
    currentCode: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The weighted title pushes the spinner and exact-radius texts to the right edge, and the
        // heading semantics mark it as a section title for accessibility.
        Text(
            text = CommonCopy.BookMap.text(language),
            modifier = Modifier.weight(1f).semantics { heading() },
            color = DashboardTheme.ink,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The spinner appears only while the status is LOADING, and the radius label with the
        // current code appears only when exact is true.
        if (status == LoadStatus.LOADING) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp).semantics {
                    contentDescription = MapCopy.WorldMapLoading.text(language)
                },
                color = DashboardTheme.cyan,
                strokeWidth = 2.dp,
            )
        }
        if (exact) {
            Text(
                text = MapCopy.RadiusExact.text(language),
                color = DashboardTheme.muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = currentCode,
                color = DashboardTheme.muted,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Only en-US and ja-JP have their own labels; every other canonical code gets the last label.
 */
private fun defaultFatMapPrecisionLabel(language: String): String = when (canonicalLanguageCode(language)) {
    "en-US" -> "Country fat map"
    "ja-JP" -> "晩期国別指標"
    else -> "晚期国别图"
}

/**
 * The subject height is floored at 1 to avoid dividing by zero, and the available height is
 * floored at 1 pixel. Example: worldWidth 360 and a 360x180 subject give a map height of 180; with
 * a canvas height of 300 and an inset of 20, 260 pixels are available. A landscape viewport
 * returns min(180, 260) = 180. A portrait one takes (260 - 180) / 2 = 40 and passes it through
 * limit(0.0, inset).
 */
private fun worldPlaybackMaxY(
    bounds: MapBoundsSet,
    worldWidth: Int,
    canvasHeight: Float,
    viewportAspectRatio: Float,
    inset: Float,
): Double {
    val subjectAspectRatio = bounds.subject.width / max(bounds.subject.height, 1.0)
    val availableHeight = max(1f, canvasHeight - inset * 2f)
    val mapHeight = worldWidth / subjectAspectRatio
    return if (viewportAspectRatio >= 1f) {
        min(mapHeight, availableHeight.toDouble())
    } else {
        ((availableHeight - mapHeight) / 2.0).limit(0.0, inset.toDouble())
    }
}

@Composable
private fun WorldSpeedControl(
    speed: PlaybackSpeed,
    language: String,
    enabled: Boolean,
    onSpeed: (PlaybackSpeed) -> Unit,
) {
    // Only four speeds are offered, slowest first, and each label comes from playbackSpeedLabel in
    // the current language.
    WorldPlaybackSelector(
        entries = listOf(PlaybackSpeed.SIXTEENTH, PlaybackSpeed.EIGHTH, PlaybackSpeed.QUARTER, PlaybackSpeed.HALF),
        selected = speed,
        language = language,
        enabled = enabled,
        testTag = "dashboard-world-speed",
        minWidth = 100.dp,
        label = { entry -> playbackSpeedLabel(entry.label, language) },
        onSelected = onSpeed,
    )
}

/**
 * Converts one-to-one: the three marker objects pass through as the same markers, and each
 * endpoint is rebuilt with the same longitude and latitude.
 */
private fun GeoCoordinatePoint.toDashboardGeoPoint(): GeoPoint = when (this) {
    PolygonStart -> PolygonStart
    RingStart -> RingStart
    SplitSegment -> SplitSegment
    is GeoEndpoint -> GeoEndpoint(longitude, latitude)
}

/**
 * A locked pointer scales the existing alpha by 0.45, so alpha 1.0 becomes 0.45 and alpha 0.5
 * becomes 0.225; otherwise the colour is returned unchanged.
 */
private fun Color.copyPointerLocked(pointerLocked: Boolean): Color =
    if (pointerLocked) copy(alpha = alpha * 0.45f) else this

/**
 * Joins five parts with "|": whether the timeline is null, the payload's diagnostic identity, the
 * metric name, the year or -1 when the year is null, and the precision name or an empty string.
 * For example, a 2020 selection with no precision ends in "|2020|".
 */
private fun mapReportCacheKey(
    timeline: MapTimeline?,
    metric: MapMetric,
    year: Int?,
    selectedPrecision: MapPrecision?,
): String = listOf(
    timeline == null,
    DashboardDataRepository.payloadDiagnosticIdentity(
        timeline?.payload,
    ),
    metric.name,
    year ?: -1,
    selectedPrecision?.name.orEmpty(),
).joinToString("|")

/**
 * Both ends of the selection ring use opaque white.
 */
private val SelectionRingTop = Color(0xFFFFFFFF)

private val SelectionRingBottom = Color(0xFFFFFFFF)
