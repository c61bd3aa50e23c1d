/*
 * Renders one page of the reader app from shared Compose state, chosen first by which panel is
 * open and otherwise by the current tab. Any non-null panelState takes over the whole page. Tab
 * screens draw only while it is null, so a panel's close callback simply sets it back to null. The
 * screens' callbacks write straight into the same MutableState holders that drive this choice, so
 * each change causes a recomposition that picks the next screen. Settings changes are also written
 * to SharedPreferences under the "language", "theme" and "scale" keys.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

/**
 * Holds every state holder and callback the page needs and acts as a composable function of a
 * Modifier, so callers can invoke it like any other composable lambda. The same pageModifier is
 * passed to whichever screen is chosen.
 */
internal class ReadingPage(
    private val catalog: Catalog,
    private val languageState: MutableState<String>,
    private val selectedIdState: MutableState<String?>,
    private val session: ReadingSession,
    private val articleTrailState: MutableState<List<String>>,
    private val researchStackState: MutableState<ArrayList<String>>,
    private val updatesStackState: MutableState<ArrayList<String>>,
    private val focusesReadingState: MutableState<Boolean>,
    private val preferences: SharedPreferences,
    private val themeState: MutableState<String>,
    private val scaleState: MutableFloatState,
    private val recentEntries: List<Entry>,
    private val portable: PortableOffline,
    private val panelState: MutableState<Panel?>,
    private val resume: (Entry) -> Unit,
    private val recentIdsState: MutableState<List<String>>,
    private val readDatesState: MutableState<Map<String, Long>>,
    private val toggleSaved: (Entry) -> Unit,
    private val bookmarks: List<Entry>,
    private val select: (Entry) -> Unit,
    private val openDirectoryLink: (String) -> Unit,
    private val hasMusic: Boolean,
    private val music: ReaderMusic,
    private val openLink: (String) -> Unit,
    private val catalogEntries: List<Entry>,
    private val refreshingState: MutableState<Boolean>,
    private val refreshRequestState: MutableIntState,
    private val entries: List<Entry>,
    private val dark: Boolean,
    private val resumeEntry: Entry?,
    private val chooseTab: (Destination) -> Unit,
    private val focusSearchState: MutableState<Boolean>,
    private val sectionState: MutableState<String>,
    private val onScroll: (Boolean) -> Unit,
    private val openBookIdState: MutableState<String?>,
    private val compact: Boolean,
    private val queryState: MutableState<String>,
    private val showDownloadsState: MutableState<Boolean>,
    private val manualClearState: MutableState<Boolean>,
    private val offlineState: State<OfflineState>,
    private val savedIdsState: MutableState<Set<String>>,
    private val tabState: MutableState<Destination>,
    private val discoveryState: MutableState<DiscoveryFeed?>,
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(pageModifier: Modifier) {
        when (panelState.value) {
            // Changing language clears the selected id, the session's opened entry, the article
            // trail, both navigation stacks and the reading-focus flag before saving the new
            // value, so no selection or history carries over into the other language. Theme and
            // scale only update their state and their preference key.
            Panel.Settings -> SettingsScreen(
                language = languageState.value,
                onLanguageChange = { next ->
                    languageState.value = next
                    selectedIdState.value = null
                    session.openedEntry = null
                    articleTrailState.value = emptyList()
                    researchStackState.value = ArrayList()
                    updatesStackState.value = ArrayList()
                    focusesReadingState.value = false
                    preferences.edit().putString("language", next).apply()
                },
                theme = themeState.value,
                onThemeChange = { next -> themeState.value = next; preferences.edit().putString("theme", next).apply() },
                scale = scaleState.floatValue,
                onScaleChange = { value -> scaleState.floatValue = value; preferences.edit().putFloat("scale", value).apply() },
                contentRevision = catalog.revision,
                modifier = pageModifier,
                { OfflineSettingsContent(manualClearState, offlineState, languageState) },
                { AppVersionSettings(languageState.value) },
            )
            // Each close callback here and below sets panelState to null, which drops back to the
            // current tab's screen. Removing an entry goes through removeRecent with both the
            // recent-id and read-date states, so the two are updated together.
            Panel.Recent ->
                RecentScreen(recentEntries, languageState.value, preferences, readDatesState.value, portable, { entry -> hasReadingPosition(preferences, entry) }, { panelState.value = null }, resume, { entry -> removeRecent(recentIdsState, readDatesState, preferences, entry) }, pageModifier, savedIdsState.value, toggleSaved)
            Panel.Favorites ->
                FavoritesScreen(bookmarks, languageState.value, preferences, portable, select, { panelState.value = null }, toggleSaved, pageModifier)
            Panel.Links -> NativeLinksScreen(languageState.value, openDirectoryLink, { panelState.value = null }, pageModifier)
            Panel.Dashboard -> DashboardScreen(languageState.value, { panelState.value = null }, pageModifier)
            // When hasMusic is false, nothing is drawn for this panel, and the page stays blank
            // until panelState changes.
            Panel.Music -> if (hasMusic) MusicScreen(music, languageState.value, { panelState.value = null }, pageModifier)
            Panel.About -> ReaderProfile(languageState.value, preferences, { panelState.value = null }, PauseMusic(music), pageModifier)
            Panel.Scan -> ReaderScan(languageState.value, openLink, pageModifier)
            // The refresh callback bumps refreshRequestState only while no refresh is running, for
            // example from 3 to 4. A tap while refreshingState is true leaves the count unchanged.
            Panel.Reflections -> ReflectionsScreen(catalogEntries, languageState.value, select, { panelState.value = null }, pageModifier, savedIdsState.value, toggleSaved, refreshingState.value, { if (!refreshingState.value) refreshRequestState.intValue += 1 })
            // With no panel open, the tab decides the screen. Opening any panel from these
            // callbacks hides the tab without changing tabState, so closing the panel returns to
            // the same tab.
            null -> when (tabState.value) {
                Destination.Discover -> DiscoverScreen(entries, languageState.value, dark, discoveryState.value, music, portable, resumeEntry, resume, { chooseTab(Destination.Explore); focusSearchState.value = true }, { panelState.value = Panel.Settings }, { panelState.value = Panel.Music }, { panelState.value = Panel.About }, select, { section ->
                    // Some sections open their own tab or panel instead of the research list.
                    when (section) {
                        "meditation" -> panelState.value = Panel.Reflections
                        "skills" -> chooseTab(Destination.AI)
                        "blog" -> chooseTab(Destination.Updates)
                        else -> {
                            // The research stack is replaced only when the section actually
                            // changes. Going from "history" to "science" empties it, but choosing
                            // "science" again keeps its stack.
                            if (sectionState.value != section) researchStackState.value = ArrayList()
                            sectionState.value = section
                            chooseTab(Destination.Research)
                        }
                    }
                }, openLink, onScroll, pageModifier, savedIdsState.value, toggleSaved)
                // The music action is null rather than a no-op when hasMusic is false, so the
                // search screen is given no music action at all. The focus flag set from Discover
                // is cleared through the callback here once search has taken it.
                Destination.Explore -> SearchScreen(entries, languageState.value, queryState.value, { queryState.value = it }, select, { panelState.value = Panel.Recent }, { panelState.value = Panel.Favorites }, { panelState.value = Panel.Reflections }, { panelState.value = Panel.Links }, { panelState.value = Panel.Scan }, if (hasMusic) {{ panelState.value = Panel.Music }} else null, { panelState.value = Panel.Dashboard }, { showDownloadsState.value = true }, openLink, focusSearchState.value, { focusSearchState.value = false }, onScroll, pageModifier, session.search, savedIdsState.value, toggleSaved, portable)
                // Picking a section inside Research clears the selection, opened entry, open book,
                // article trail and focus flag. Unlike the Discover route, it leaves the research
                // stack as it is.
                Destination.Research -> ResearchScreen(catalogEntries, languageState.value, dark, sectionState.value, selectedIdState.value, portable, { section -> sectionState.value = section; selectedIdState.value = null; session.openedEntry = null; openBookIdState.value = null; articleTrailState.value = emptyList(); focusesReadingState.value = false }, select, onScroll, pageModifier, compact, savedIdsState.value, toggleSaved)
                // Updates and AI take the same arguments except for the section, sharing the
                // selected id and saved set with Research.
                Destination.Updates -> UpdatesScreen(catalogEntries, languageState.value, dark, selectedIdState.value, portable, select, onScroll, pageModifier, compact, savedIdsState.value, toggleSaved)
                Destination.AI -> AiScreen(catalogEntries, languageState.value, dark, selectedIdState.value, portable, select, onScroll, pageModifier, compact, savedIdsState.value, toggleSaved)
            }
        }
    }
}
