/*
 * Builds the reading app's root screen: it restores user settings and saved lists from
 * SharedPreferences, holds the app-wide UI state in Compose state objects, and picks light or dark
 * Material colors. One effect loads a local discovery feed and then refreshes the catalog and feed
 * for the selected language. Another effect closes a book route that no longer resolves. All state
 * is passed by position to ReadingAppBody, whose returned composable is invoked inside the themed
 * Surface. syncDark runs after each composition so the system bar icons match the theme and the
 * open panel.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.window.layout.FoldingFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

private val Indigo = Color(0xFF3F3D9E)
private val Canvas = Color(0xFFF7F6FB)
private val Surface = Color(0xFFFFFFFF)
private val Ink = Color(0xFF1B1A2E)
private val DarkCanvas = Color(0xFF12121A)
private val DarkPanel = Color(0xFF1A1A26)

/**
 * Outline colors are the ink color at low alpha rather than fixed greys, so borders follow the
 * text color.
 */
private val LightColors = lightColorScheme(
    primary = Indigo,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE4E1FF),
    onPrimaryContainer = Color(0xFF101038),
    secondaryContainer = Color(0xFFFFECC2),
    onSecondaryContainer = Color(0xFF33280B),
    background = Canvas,
    surface = Surface,
    surfaceVariant = Color(0xFFEEEAF7),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFFAF9FD),
    surfaceContainer = Color(0xFFF4F1F9),
    surfaceContainerHigh = Color(0xFFEDEAF4),
    surfaceContainerHighest = Color(0xFFE4E0EF),
    onSurface = Ink,
    onSurfaceVariant = Ink.copy(alpha = 0.66f),
    outline = Ink.copy(alpha = 0.16f),
    outlineVariant = Ink.copy(alpha = 0.09f),
    error = Color(0xFFBA1A1A),
    onError = Color.White
)

/**
 * The dark scheme derives its outlines from white at reduced alpha, matching how the light scheme
 * uses ink.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFB9B3FF),
    onPrimary = Color(0xFF20165F),
    primaryContainer = Color(0xFF382EAA),
    onPrimaryContainer = Color(0xFFF1EFFF),
    secondaryContainer = Color(0xFF493E12),
    onSecondaryContainer = Color(0xFFFFEFC7),
    background = DarkCanvas,
    surface = DarkPanel,
    surfaceVariant = Color(0xFF353647),
    surfaceContainerLowest = Color(0xFF101018),
    surfaceContainerLow = Color(0xFF191926),
    surfaceContainer = Color(0xFF202030),
    surfaceContainerHigh = Color(0xFF29293A),
    surfaceContainerHighest = Color(0xFF323346),
    onSurface = Color(0xFFEBE8F4),
    onSurfaceVariant = Color(0xFFC7C3D3),
    outline = Color.White.copy(alpha = 0.20f),
    outlineVariant = Color.White.copy(alpha = 0.10f),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005)
)

/**
 * Only these styles are overridden; every other Typography slot keeps the Material 3 default from
 * the constructor.
 */
private val ReadingTypography = Typography(
    headlineLarge = TextStyle(fontWeight = FontWeight.ExtraBold, fontSize = 32.sp, lineHeight = 39.sp, letterSpacing = (-0.2).sp),
    headlineMedium = TextStyle(fontWeight = FontWeight.Bold, fontSize = 28.sp, lineHeight = 34.sp),
    titleLarge = TextStyle(fontWeight = FontWeight.Bold, fontSize = 22.sp, lineHeight = 29.sp),
    titleMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 17.sp, lineHeight = 23.sp),
    bodyLarge = TextStyle(fontSize = 17.sp, lineHeight = 27.sp),
    bodyMedium = TextStyle(fontSize = 15.sp, lineHeight = 23.sp),
    labelLarge = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 14.sp, lineHeight = 19.sp),
    labelMedium = TextStyle(fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp)
)

@Composable
internal fun ReadingApp(
    result: Result<Catalog>?,
    preferences: SharedPreferences,
    feature: FoldingFeature?,
    cache: OfflineCache,
    session: ReadingSession,
    context: Context,
    setDarkBars: (Boolean) -> Unit
) {
    // When no language is stored, getString returns null and the elvis falls back to "zh".
    val language = rememberSaveable { mutableStateOf(preferences.getString("language", null) ?: "zh") }
    // Only "dark" and "system" change the result at the dark check below; any other stored value
    // gives the light scheme.
    val theme = rememberSaveable { mutableStateOf(preferences.getString("theme", "system") ?: "system") }
    // A text scale of 1f is used when nothing is stored yet.
    val scale = rememberSaveable { mutableFloatStateOf(preferences.getFloat("scale", 1f)) }
    val tab = rememberSaveable { mutableStateOf(Destination.Discover) }
    val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
    val openBook = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedChapter = rememberSaveable { mutableStateOf<String?>(null) }
    val section = rememberSaveable { mutableStateOf("all") }
    val panel = rememberSaveable { mutableStateOf<Panel?>(null) }
    val tabBarCollapsed = rememberSaveable { mutableStateOf(false) }
    val browserUrl = rememberSaveable { mutableStateOf<String?>(null) }
    val articleTrail = rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    val researchStack = rememberSaveable { mutableStateOf(arrayListOf<String>()) }
    val updatesStack = rememberSaveable { mutableStateOf(arrayListOf<String>()) }
    val focusesReading = rememberSaveable { mutableStateOf(false) }
    // This uses remember, not rememberSaveable, so it starts false again after the activity is
    // recreated.
    val canFocusReading = remember { mutableStateOf(false) }
    val query = rememberSaveable { mutableStateOf("") }
    val focusSearch = rememberSaveable { mutableStateOf(false) }
    // Keyed on result, so saved IDs are read again whenever a new catalog result arrives. toSet()
    // builds a new set, so the set returned by SharedPreferences is not held in state.
    val savedIds = remember(result) {
        mutableStateOf(preferences.getStringSet("saved", emptySet())?.toSet() ?: emptySet())
    }
    // 最近记录只保存条目 ID，按行存储。
    val recentIds = remember(result) {
        // Empty lines are dropped, so a stored "a\n\nb" gives ["a", "b"], and an empty history,
        // which splits to [""], gives an empty list.
        mutableStateOf((preferences.getString("history", "") ?: "")
            .split('\n')
            .filter { it.isNotEmpty() })
    }
    // Saved and read dates are kept in separate records.
    val savedDates = remember(result) { mutableStateOf(preferences.readRecordedDates("savedDates.v1")) }
    val readDates = remember(result) { mutableStateOf(preferences.readRecordedDates("readDates.v1")) }
    // The refreshed catalog is kept apart from the bundled one, which stays the fallback.
    val refreshed = remember(result) { mutableStateOf<Catalog?>(null) }
    // Collecting the cache state recomposes this function whenever the offline cache publishes a
    // change.
    val offline = cache.state.collectAsState()
    val bookLoading = remember { mutableStateOf(false) }
    val bookErrorId = remember { mutableStateOf<String?>(null) }
    val bookRequest = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val music = rememberReaderMusic()
    val hasMusic = music.tracks.isNotEmpty()
    val playlistLoaded = music.playlistLoaded
    // Close the music panel only once the playlist has loaded and turned out empty.
    LaunchedEffect(playlistLoaded, hasMusic, panel.value) {
        if (music.playlistLoaded && !hasMusic && panel.value == Panel.Music) {
            panel.value = null
        }
    }
    // The dock's expanded state resets whenever the playback session starts or ends.
    val hasPlaybackSession = music.hasPlaybackSession
    val musicDockExpanded = remember(hasPlaybackSession) { mutableStateOf(false) }
    // The opening animation starts only when system animations are enabled.
    val opening = rememberSaveable { mutableStateOf(ValueAnimator.areAnimatorsEnabled()) }
    // PortableOffline is created again only when the context changes.
    val portable = remember(context) { PortableOffline(context) }
    val portableRevision = remember { mutableIntStateOf(0) }
    val showDownloads = rememberSaveable { mutableStateOf(false) }
    val portableSelection = remember { mutableStateOf<Entry?>(null) }
    val lang = language.value
    // Keying these on lang resets them when the language changes: the feed goes back to null so
    // the local feed is loaded again, and refreshRequest returns to 0 so the first run for the new
    // language is not a forced refresh.
    val discovery = remember(lang) { mutableStateOf<DiscoveryFeed?>(null) }
    val refreshRequest = remember(lang) { mutableIntStateOf(0) }
    val refreshing = remember(lang) { mutableStateOf(false) }
    val refreshFailed = remember(lang) { mutableStateOf(false) }
    // The effect restarts, cancelling any run in progress, when the result, the language or the
    // refresh counter changes. With the counter at 0 the refresh runs quietly and reports no
    // failure. Raising it to 1 sets refreshing to true and turns on failure reporting.
    LaunchedEffect(result, lang, refreshRequest.intValue) {
        // A refreshed catalog is preferred over the bundled one. If neither exists, including when
        // the result is a failure, the effect returns before the try, so refreshing is left
        // unchanged.
        val base = refreshed.value ?: result?.getOrNull() ?: return@LaunchedEffect
        val selectedLanguage = language.value
        val refreshToken = refreshRequest.intValue
        val forceRefresh = refreshToken > 0
        // The tab is read once when the effect starts. Switching tabs later does not restart the
        // effect, because tab is not a key.
        val processDiscovery = tab.value == Destination.Discover
        refreshing.value = forceRefresh
        refreshFailed.value = false
        try {
            // The local feed is read on the IO dispatcher only when no feed is shown yet, so a
            // refresh does not replace content already on screen.
            if (discovery.value == null) {
                discovery.value = withContext(Dispatchers.IO) { localFeed(context, selectedLanguage) }
            }
            // coroutineScope suspends until every child launched through this scope has finished.
            // Because of that, the finally block clears refreshing only after all refresh work is
            // done or has been cancelled.
            coroutineScope {
                refreshCatalogAndFeed(
                    scope = this,
                    reportFailure = forceRefresh,
                    refreshDiscover = processDiscovery,
                    current = base,
                    context = context,
                    selectedLanguage = selectedLanguage,
                    refreshed = refreshed,
                    discovery = discovery,
                    refreshFailed = refreshFailed
                )
            }
        } finally {
            // Always leave the refreshing state, even if a page load throws an error.
            refreshing.value = false
        }
    }
    // The session's book wins when it matches the open id; otherwise the downloaded manifest is used.
    val sessionBook = session.activeBook
        ?.takeIf { it.id == openBook.value }
    // The download cache is looked up only when the session has no matching book, so a book open
    // in the session is never shadowed by its downloaded manifest.
    val downloadedBook = if (sessionBook == null) offline.value.books[openBook.value]?.manifest else null
    val activeBook = sessionBook ?: downloadedBook
    // A missing book only dismisses the route once cache loading is idle.
    LaunchedEffect(openBook.value, offline.value.busy, activeBook) {
        // activeBook is a key, so this check runs again when the book resolves or disappears, not
        // only when the ID or busy flag changes.
        if (!offline.value.busy && activeBook == null) openBook.value = null
    }
    val manualClear = rememberSaveable { mutableStateOf(false) }
    // For example, theme "system" on a device in dark mode gives true, while theme "light" gives
    // false whatever the device setting.
    val dark = theme.value.let { it == "dark" || (it == "system" && isSystemInDarkTheme()) }
    // Runs after every successful composition, so the bar appearance follows the current theme
    // and panel.
    SideEffect {
        syncDark(setDarkBars, dark, panel.value)
    }
    MaterialTheme(
        colorScheme = if (dark) DarkColors else LightColors,
        typography = ReadingTypography
    ) {
        // testTagsAsResourceId exposes Compose test tags as resource IDs, so UI automation tools
        // that look up views by resource ID can find them.
        Surface(modifier = Modifier.fillMaxSize().semantics { testTagsAsResourceId = true }, color = MaterialTheme.colorScheme.background) {
            // Arguments are passed by position and many share the type MutableState, so swapping
            // two of them still compiles. Their order must match ReadingAppBody's parameter list.
            // The trailing () invokes the composable lambda that ReadingAppBody returns.
            ReadingAppBody(
                result,
                session,
                activeBook,
                savedIds,
                savedDates,
                preferences,
                openBook,
                articleTrail,
                focusesReading,
                selectedId,
                recentIds,
                readDates,
                tab,
                researchStack,
                updatesStack,
                panel,
                tabBarCollapsed,
                browserUrl,
                showDownloads,
                opening,
                focusSearch,
                language,
                scope,
                portable,
                cache,
                selectedChapter,
                offline,
                manualClear,
                dark,
                refreshed,
                portableSelection,
                bookRequest,
                bookLoading,
                bookErrorId,
                canFocusReading,
                musicDockExpanded,
                refreshing,
                refreshRequest,
                theme,
                scale,
                hasMusic,
                music,
                section,
                query,
                discovery,
                refreshFailed,
                downloadedBook,
                context,
                portableRevision,
                feature
            )()
        }
    }
}

/** Dark content, and the dark Dashboard and About panels, get light system bar icons. */
private fun syncDark(setDarkBars: (Boolean) -> Unit, dark: Boolean, panel: Panel?) =
    setDarkBars(dark || panel == Panel.Dashboard || panel == Panel.About)
