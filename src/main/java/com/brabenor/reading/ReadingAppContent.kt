/*
 * Builds the top-level reading screen from constructor-supplied MutableStates, passing derived
 * flags, a title and callbacks to AdaptiveShell, plus an InAppBrowser overlay while a URL is set.
 * The open panel, browser URL and downloads flag decide whether a music dock is offered and
 * whether the reader shows. The callbacks created here only write back into those states, so their
 * effects arrive through recomposition.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.window.layout.FoldingFeature

internal class ReadingAppContent(
    private val hasMusic: Boolean,
    private val music: ReaderMusic,
    private val openBook: BookManifest?,
    private val selected: Entry?,
    private val fold: FoldingFeature?,
    private val chooseTab: (Destination) -> Unit,
    private val destination: @Composable (Modifier, Boolean) -> Unit,
    private val adaptiveReader: @Composable (Modifier, Boolean) -> Unit,
    private val panel: MutableState<Panel?>,
    private val tabBarCollapsed: MutableState<Boolean>,
    private val browserUrl: MutableState<String?>,
    private val showDownloads: MutableState<Boolean>,
    private val musicDockExpanded: MutableState<Boolean>,
    private val language: MutableState<String>,
    private val tab: MutableState<Destination>,
    private val readerChromeHidden: MutableState<Boolean>,
    private val focusesReading: MutableState<Boolean>,
    private val canFocusReading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        val lang = language.value
        // Music is treated as absent unless hasMusic is true, which keeps the dock hidden.
        val currentMusic = music.takeIf { hasMusic }
        // The dock needs an active playback session and a clear screen: any open panel, browser
        // URL or downloads view hides it.
        val shouldShowDock = currentMusic != null &&
            currentMusic.hasPlaybackSession &&
            panel.value == null &&
            browserUrl.value == null &&
            !showDownloads.value
        val audioDock: (@Composable (androidx.compose.ui.Modifier) -> Unit)? =
            if (shouldShowDock) {
                // Opening the player expands the tab bar and sets the Music panel, which in turn
                // hides the dock because a panel is now open.
                @Composable { modifier: androidx.compose.ui.Modifier ->
                    MusicDock(
                        music = music,
                        language = lang,
                        expanded = musicDockExpanded.value,
                        onToggle = { musicDockExpanded.value = !musicDockExpanded.value },
                        onOpenPlayer = {
                            tabBarCollapsed.value = false
                            panel.value = Panel.Music
                        },
                        modifier = modifier,
                    )
                }
            } else {
                null
            }
        // An opened book manifest takes precedence over the selected entry; with neither, no
        // reader is shown and focus is not supported.
        val openedEntry = openBook ?: selected
        // The reader is not shown while the Music or Settings panel is open.
        val readerOpen = panel.value != Panel.Music && panel.value != Panel.Settings && openedEntry != null
        val panelOpen = panel.value != null
        val hasBook = openedEntry != null
        // Remembered without keys so the same lambda survives recompositions; the shell calls it
        // to report whether reading focus is currently possible.
        val reportReadingFocus: (Boolean) -> Unit = remember { { canFocusReading.value = it } }
        val currentPanel = panel.value
        // With no panel the title is null; otherwise it is localized to the current language.
        val panelTitle: String? =
            when (currentPanel) {
                null -> null
                Panel.Settings -> UiText.SETTINGS.inLanguage(lang)
                Panel.Recent -> UiText.RECENTLY_READ.inLanguage(lang)
                Panel.Favorites -> UiText.SAVED.inLanguage(lang)
                Panel.Reflections -> reflectionTitle(lang)
                Panel.Links -> navigationTitle(lang)
                Panel.Dashboard -> dashboardTitle(lang)
                Panel.Music -> musicTitle(lang)
                Panel.About -> aboutTitle(lang)
                Panel.Scan -> scanTitle(lang)
            }
        // Panels that show the app's own back control.
        val showPanelBack =
            when (currentPanel) {
                // Settings and Scan, like no panel at all, fall through to false.
                Panel.About,
                Panel.Recent,
                Panel.Favorites,
                Panel.Music,
                Panel.Links,
                Panel.Reflections,
                Panel.Dashboard,
                -> true
                else -> false
            }
        // Only the Dashboard and About panels get their own background color.
        val panelLayeredBackdrop =
            when (currentPanel) {
                Panel.Dashboard -> DashboardTheme.background
                Panel.About -> ProfilePaper
                else -> null
            }
        // Keyed on the state objects, so these lambdas are rebuilt only if a different state is
        // passed in; they write through .value and so always act on the latest state.
        val closePanel: () -> Unit = remember(panel) { { panel.value = null } }
        val showSettings: () -> Unit = remember(panel) { { panel.value = Panel.Settings } }
        val showTabBar: () -> Unit = remember(tabBarCollapsed) { { tabBarCollapsed.value = false } }
        AdaptiveShell(
            language = lang,
            tab = tab.value,
            reading = readerOpen,
            fold = fold,
            onTab = chooseTab,
            destination = destination,
            reader = adaptiveReader,
            collapsed = tabBarCollapsed.value,
            readerChromeHidden = readerChromeHidden.value,
            focusesReading = focusesReading.value,
            supportsFocus = hasBook,
            onFocusAvailability = reportReadingFocus,
            panelTitle = panelTitle,
            panelHasOwnHeader = showPanelBack,
            color = panelLayeredBackdrop,
            onClosePanel = closePanel,
            onSettings = showSettings,
            onExpandNavigation = showTabBar,
            audioDock = audioDock,
        )
        // Copied to a local so the null check allows a smart cast to String.
        val selectedUrl = browserUrl.value
        if (selectedUrl != null) {
            // Closing clears the URL, which removes the browser on the next composition.
            val close: () -> Unit = remember(browserUrl) { { browserUrl.value = null } }
            InAppBrowser(selectedUrl, lang, close)
        }
    }
}
