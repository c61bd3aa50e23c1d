/*
 * Renders one screen of the reader as a composable taking a modifier and a compact flag, building
 * a ReadingPage from the states and callbacks passed to its constructor. Saved UI state is scoped
 * to the open panel, or to the current tab when no panel is open, so each screen keeps its own
 * remembered values. The Explore tab and any open panel show the page as is. Every other tab wraps
 * it in pull-to-refresh, which signals a refresh by incrementing the shared refresh request
 * counter rather than loading anything itself. The class also hands the page a tab-bar collapse
 * callback that writes to the shared bar and music dock states.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.util.ArrayList

/**
 * Holds no state of its own. Every mutable value lives in the passed-in state objects, so callers
 * and the page see the same values this class reads and writes.
 */
internal class DestinationContent(
    private val screenState: SaveableStateHolder,
    private val panelState: MutableState<Panel?>,
    private val tabState: MutableState<Destination>,
    private val tabBarCollapsedState: MutableState<Boolean>,
    private val musicDockExpandedState: MutableState<Boolean>,
    private val refreshingState: MutableState<Boolean>,
    private val refreshRequestState: MutableIntState,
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
    private val entries: List<Entry>,
    private val dark: Boolean,
    private val resumeEntry: Entry?,
    private val chooseTab: (Destination) -> Unit,
    private val focusSearchState: MutableState<Boolean>,
    private val sectionState: MutableState<String>,
    private val openBookIdState: MutableState<String?>,
    private val queryState: MutableState<String>,
    private val showDownloadsState: MutableState<Boolean>,
    private val manualClearState: MutableState<Boolean>,
    private val offlineState: State<OfflineState>,
    private val savedIdsState: MutableState<Set<String>>,
    private val discoveryState: MutableState<DiscoveryFeed?>,
    private val refreshFailedState: MutableState<Boolean>,
) : @Composable (Modifier, Boolean) -> Unit {
    // These properties delegate to the state objects, so assigning one writes straight through to
    // the shared state and triggers recomposition wherever it is read.
    private var panel by panelState
    private var tab by tabState
    private var tabBarCollapsed by tabBarCollapsedState
    private var musicDockExpanded by musicDockExpandedState
    private var refreshing by refreshingState
    private var refreshRequest by refreshRequestState

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(modifier: Modifier, compact: Boolean) {
        // The key changes when a panel opens or the tab switches. Opening a panel swaps in that
        // panel's saved state, and closing it brings back the tab's saved state under the tab's
        // name.
        screenState.SaveableStateProvider(panel?.name ?: tab.name) {
            // The page is rebuilt on every recomposition. Its arguments are positional, so their
            // order must match ReadingPage's parameter order exactly.
            val page = ReadingPage(
                catalog,
                languageState,
                selectedIdState,
                session,
                articleTrailState,
                researchStackState,
                updatesStackState,
                focusesReadingState,
                preferences,
                themeState,
                scaleState,
                recentEntries,
                portable,
                panelState,
                resume,
                recentIdsState,
                readDatesState,
                toggleSaved,
                bookmarks,
                select,
                openDirectoryLink,
                hasMusic,
                music,
                openLink,
                catalogEntries,
                refreshingState,
                refreshRequestState,
                entries,
                dark,
                resumeEntry,
                chooseTab,
                focusSearchState,
                sectionState,
                remember(panelState, tabBarCollapsedState, musicDockExpandedState) {
                    { collapsed: Boolean ->
                        if (panel == null) {
                            // Collapse requests are ignored while a panel is open, so only tab
                            // screens move the tab bar. The lambda is remembered against the three
                            // states, so the page receives the same instance across
                            // recompositions.
                            tabBarCollapsed = collapsed
                            // Collapsing the bar also closes the music dock. Expanding the bar
                            // leaves the dock as it was.
                            if (collapsed) musicDockExpanded = false
                        }
                    }
                },
                openBookIdState,
                compact,
                queryState,
                showDownloadsState,
                manualClearState,
                offlineState,
                savedIdsState,
                tabState,
                discoveryState,
            )
            // Explore and every panel skip pull-to-refresh entirely.
            if (panel != null || tab == Destination.Explore) {
                page(modifier)
            } else {
                // The indicator follows the shared refreshing flag. The content goes through
                // PullToRefreshContent, which also receives the failure flag, the request counter
                // and the language.
                PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = remember(refreshingState, refreshRequestState) {
                        {
                            // Pulls made during a refresh are dropped. For example, a counter at 3
                            // stays at 3 while refreshing is true, and goes to 4 once a pull comes
                            // after refreshing has turned false.
                            if (!refreshing) refreshRequest++
                        }
                    },
                    modifier = modifier,
                    content = { PullToRefreshContent({ page(it) }, refreshFailedState, refreshRequestState, languageState) },
                )
            }
        }
    }
}
