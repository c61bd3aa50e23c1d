/*
 * Builds the reading app's top-level screen from a catalog and many hoisted state holders, and
 * holds the navigation rules that tie them together. ReadingAppBody.invoke resolves the catalog,
 * sorts and indexes its entries, and defines the callbacks for opening articles, switching tabs,
 * following links, going back and keyboard shortcuts. It hands those callbacks and states to
 * DestinationContent, ReadingContent and ReadingAppContent, and shows the downloads sheet and
 * cache dialog on top. Book loading runs in startBook, a coroutine guarded by the shared
 * bookRequest counter, so any later navigation makes an in-flight load stale. Reading history is
 * written back to SharedPreferences together with its dates.
 */
package com.brabenor.reading

import android.content.Context
import android.content.SharedPreferences
import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.LaunchedEffect
import androidx.window.layout.FoldingFeature
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns no state of its own: every mutable value is passed in as a Compose state holder, so the
 * callbacks built in invoke write straight into state that the caller and the child composables
 * also read.
 */
internal class ReadingAppBody(
    private val result: Result<Catalog>?,
    private val session: ReadingSession,
    private val openBook: BookManifest?,
    private val savedIds: MutableState<Set<String>>,
    private val savedDates: MutableState<Map<String, Long>>,
    private val preferences: SharedPreferences,
    private val openBookId: MutableState<String?>,
    private val articleTrail: MutableState<List<String>>,
    private val focusesReading: MutableState<Boolean>,
    private val selectedId: MutableState<String?>,
    private val recentIds: MutableState<List<String>>,
    private val readDates: MutableState<Map<String, Long>>,
    private val tab: MutableState<Destination>,
    private val researchStack: MutableState<ArrayList<String>>,
    private val updatesStack: MutableState<ArrayList<String>>,
    private val panel: MutableState<Panel?>,
    private val tabBarCollapsed: MutableState<Boolean>,
    private val browserUrl: MutableState<String?>,
    private val showDownloads: MutableState<Boolean>,
    private val opening: MutableState<Boolean>,
    private val focusSearch: MutableState<Boolean>,
    private val language: MutableState<String>,
    private val scope: CoroutineScope,
    private val portable: PortableOffline,
    private val offlineCache: OfflineCache,
    private val selectedChapter: MutableState<String?>,
    private val offline: State<OfflineState>,
    private val manualClear: MutableState<Boolean>,
    private val dark: Boolean,
    private val refreshed: MutableState<Catalog?>,
    private val portableSelection: MutableState<Entry?>,
    private val bookRequest: MutableIntState,
    private val bookLoading: MutableState<Boolean>,
    private val bookErrorId: MutableState<String?>,
    private val canFocusReading: MutableState<Boolean>,
    private val musicDockExpanded: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val refreshRequest: MutableIntState,
    private val theme: MutableState<String>,
    private val scale: MutableFloatState,
    private val hasMusic: Boolean,
    private val music: ReaderMusic,
    private val section: MutableState<String>,
    private val query: MutableState<String>,
    private val discovery: MutableState<DiscoveryFeed?>,
    private val refreshFailed: MutableState<Boolean>,
    private val downloadedBook: BookManifest?,
    private val context: Context,
    private val portableRevision: MutableIntState,
    private val fold: FoldingFeature?,
) {
    @Composable
    internal operator fun invoke() {
        // A refreshed catalog, once present, takes precedence over the initial load result.
        val catalog = refreshed.value ?: result?.getOrNull()
        if (catalog == null) {
            Box(
                Modifier
                    .fillMaxSize()
                    .safeDrawingPadding(),
                contentAlignment = Alignment.Center,
            ) {
                // A null result means the first load has not finished, so a spinner shows; a
                // failed result shows the localized error text instead.
                if (result == null) CircularProgressIndicator() else {
                    Text(UiText.CATALOG_ERROR.inLanguage(language.value))
                }
            }
            return
        }
        val localized = remember(catalog, language.value) { catalog.localized(language.value) }
        val entries = remember(localized) {
            // Sorted by ByDateDescending first, with ThenByTitle deciding ties between entries of
            // the same date.
            localized.sortedWith(ThenByTitle<Entry>(ByDateDescending<Entry>()))
        }
        // associateBy keeps the last value for a repeated id, so later lists win: a catalog entry
        // replaces a legacy item with the current language, which replaces a "zh" legacy item,
        // which replaces any other legacy item with that id.
        val allEntries = remember(entries, catalog, language.value) {
            (catalog.legacy + catalog.legacy.filter { legacy ->
                legacy.locale == "zh"
            } + catalog.legacy.filter { legacy -> legacy.locale == language.value } +
                entries).associateBy { it.id }
        }
        // The requested id is mapped through catalog.idFor first. Then the session's entry is
        // reused if its id matches, else the id is looked up in allEntries, else in the portable
        // selection, so articles opened from downloads still resolve when the catalog lacks them.
        val openedEntry = selectedId.value?.let { requestedId ->
            catalog.idFor(requestedId)?.let { canonical ->
                session.openedEntry?.takeIf { it.id == canonical }
                    ?: allEntries[canonical] ?: portableSelection.value?.takeIf { it.id == canonical }
            }
        }
        // Keyed on the selected id, so the session is told about the resolved entry only when the
        // selection changes, not on every recomposition.
        LaunchedEffect(selectedId.value) { session.openedEntry = openedEntry }

        // The reader chrome shows again whenever the book, chapter, entry or locale changes.
        val readerChromeHidden = remember(
            openBook?.id,
            selectedChapter.value,
            openedEntry?.id,
            openedEntry?.locale
        ) {
            // Being a fresh state inside a keyed remember, any key change discards the hidden flag
            // and starts visible again.
            mutableStateOf(false)
        }
        // Toggles the bookmark. The id set and the dates are persisted together so they stay
        // paired.
        val toggleSaved = { entry: Entry ->
            val bookmarked = entry.id in savedIds.value
            savedIds.value = if (bookmarked) savedIds.value - entry.id else savedIds.value + entry.id
            savedDates.value = if (bookmarked) {
                savedDates.value - entry.id
            } else {
                savedDates.value + (entry.id to System.currentTimeMillis())
            }
            preferences.edit()
                .putStringSet("saved", savedIds.value)
                .putRecordedDates("savedDates.v1", savedDates.value)
                .apply()
        }
        // Bumping bookRequest makes any running startBook stale. Book, trail and focus are then
        // reset, so opening from a list always starts a new trail; callers that want a trail set
        // it again afterwards.
        val openArticle: (Entry) -> Unit = { entry ->
            bookRequest.intValue += 1
            bookLoading.value = false
            bookErrorId.value = null
            openBookId.value = null
            articleTrail.value = emptyList()
            focusesReading.value = false
            session.openedEntry = entry
            selectedId.value = entry.id
            recordRecent(entry)
        }
        // Pops one level. With trail [a, b] and c selected, b becomes selected and the trail
        // becomes [a]. An empty trail leaves no selection, which closes the article.
        val returnFromArticle = {
            bookRequest.intValue += 1
            bookLoading.value = false
            focusesReading.value = false
            selectedId.value = articleTrail.value.lastOrNull()
            session.openedEntry = selectedId.value?.let(allEntries::get)
            articleTrail.value = articleTrail.value.dropLast(1)
        }
        // On a real tab switch, the current trail plus the selected id is stored as the leaving
        // tab's stack. Only Research and Updates keep stacks; other tabs always start empty.
        val goTo = { target: Destination ->
            if (tab.value != target) {
                // Each tab keeps its own article trail.
                val trail = ArrayList(articleTrail.value + listOfNotNull(selectedId.value))
                when (tab.value) {
                    Destination.Research -> researchStack.value = trail
                    Destination.Updates -> updatesStack.value = trail
                    else -> Unit
                }
                // The target's stack is read after the save above, so the stack of the tab being
                // left is already current if it were ever read back.
                val targetStack: List<String> = when (target) {
                    Destination.Research -> researchStack.value
                    Destination.Updates -> updatesStack.value
                    else -> emptyList()
                }
                bookRequest.intValue += 1
                bookLoading.value = false
                openBookId.value = null
                // Restores the tab. With a stored stack [x, y, z], z is selected again and [x, y]
                // becomes the trail.
                selectedId.value = targetStack.lastOrNull()
                session.openedEntry = selectedId.value?.let(allEntries::get)
                articleTrail.value = targetStack.dropLast(1)
                focusesReading.value = false
                tab.value = target
            }
            panel.value = null
            tabBarCollapsed.value = false
        }
        // Links to catalog content open inline only when no book is open and the link is not the
        // current article. Anything else that passes isReaderWebUrl goes to the in-app browser.
        val openLink: (String) -> Unit = { url ->
            val entry = Catalog.contentId(url)?.let(allEntries::get)
            if (entry != null && selectedId.value != entry.id && openBook == null) {
                // The trail is captured before openArticle clears it, then restored with the
                // current article pushed, so Back returns to the linking article.
                val trail = articleTrail.value + listOfNotNull(selectedId.value)
                openArticle(entry)
                articleTrail.value = trail
            } else if (isReaderWebUrl(url)) {
                browserUrl.value = url
            }
        }
        val openWeb: (String) -> Unit = { raw ->
            // Plain http links are upgraded to https before opening.
            val url = raw
                .let { if (it.startsWith("http://", ignoreCase = true)) "https://${it.drop(7)}" else it }
            if (isReaderWebUrl(url)) browserUrl.value = url
        }
        // Installed as LocalUriHandler below, so link taps inside the content route through
        // openLink instead of an external app.
        val linkHandler = object : UriHandler {
            override fun openUri(uri: String) {
                openLink(uri)
            }
        }
        // Back is intercepted only when there is something to close or the tab is not Discover;
        // otherwise the system handles it.
        BackHandler(
            browserUrl.value != null || openBook != null || openedEntry != null || panel.value != null ||
                tab.value != Destination.Discover,
        ) {
            // Order sets priority: browser, then the Music or Settings panel, then focus mode,
            // then the book, then the article, then any other panel, and finally a return to
            // Discover.
            when {
                browserUrl.value != null -> browserUrl.value = null
                panel.value == Panel.Music || panel.value == Panel.Settings -> panel.value = null
                focusesReading.value && canFocusReading.value -> focusesReading.value = false
                openBook != null -> openBookId.value = null
                openedEntry != null -> returnFromArticle()
                panel.value != null -> panel.value = null
                else -> goTo(Destination.Discover)
            }
        }
        // Reassigned after every successful composition, so the shortcut lambda always reads the
        // current state. It returns true when it consumes the key.
        SideEffect {
            session.tabletShortcut = { event ->
                when {
                    // While the browser, downloads sheet or opening screen is up, no shortcut is
                    // consumed.
                    browserUrl.value != null || showDownloads.value || opening.value -> false
                    event.isShiftPressed && event.keyCode == KeyEvent.KEYCODE_L && canFocusReading.value &&
                        panel.value == null -> {
                        // repeatCount 0 limits the toggle to the initial press, so holding Shift+L
                        // does not flip focus back and forth.
                        if (event.repeatCount == 0) focusesReading.value = !focusesReading.value
                        true
                    }

                    // Any other Shift combination is left unconsumed, so the plain-key shortcuts
                    // below ignore it.
                    event.isShiftPressed -> false
                    event.keyCode == KeyEvent.KEYCODE_COMMA -> {
                        if (event.repeatCount == 0) panel.value = Panel.Settings
                        true
                    }

                    event.keyCode in KeyEvent.KEYCODE_1..KeyEvent.KEYCODE_4 -> {
                        // Maps the digit to a tab index, e.g. KEYCODE_3 minus KEYCODE_1 is 2, the
                        // third Destination entry. Repeats are not filtered, but goTo does nothing
                        // new when the tab is already current.
                        goTo(Destination.entries[event.keyCode - KeyEvent.KEYCODE_1])
                        true
                    }

                    event.keyCode == KeyEvent.KEYCODE_F -> {
                        goTo(Destination.Explore)
                        // Switches to Explore and raises a flag for the search field to take
                        // focus.
                        focusSearch.value = true
                        true
                    }

                    else -> false
                }
            }
        }
        DisposableEffect(session) {
            // Clears the shortcut when this session leaves composition, so the session keeps no
            // lambda holding this screen's state.
            onDispose { session.tabletShortcut = null }
        }

        // Ids that are no longer present in allEntries are dropped silently.
        val recent = remember(recentIds.value, allEntries) { recentIds.value.mapNotNull(allEntries::get) }
        val bookmarked = remember(savedIds.value, savedDates.value, allEntries) {
            orderedBookmarks(savedIds.value.mapNotNull(allEntries::get), savedDates.value)
        }
        // The first recent entry with any stored position, used as the resume candidate.
        val savedHistory = recent.firstOrNull { hasReadingPosition(preferences, it) }
        // openArticle bumps bookRequest first; startBook then bumps it again, so its load is the
        // current request. The book is started only when a chapter was saved for that book id.
        val resumeReading = { entry: Entry ->
            openArticle(entry)
            if (entry.offlineBookId()?.let { id ->
                    preferences.contains("book-chapter:$id")
                } == true
            ) {
                startBook(entry)
            }
        }
        val savedState = rememberSaveableStateHolder()
        // Opening a panel discards any state saved under its name, so each panel opens fresh.
        LaunchedEffect(panel.value, savedState) { panel.value?.let { savedState.removeState(it.name) } }
        val destination: @Composable (Modifier, Boolean) -> Unit = { modifier, wide ->
            DestinationContent(
                savedState,
                panel,
                tab,
                tabBarCollapsed,
                musicDockExpanded,
                refreshing,
                refreshRequest,
                catalog,
                language,
                selectedId,
                session,
                articleTrail,
                researchStack,
                updatesStack,
                focusesReading,
                preferences,
                theme,
                scale,
                recent,
                portable,
                resumeReading,
                recentIds,
                readDates,
                toggleSaved,
                bookmarked,
                openArticle,
                openWeb,
                hasMusic,
                music,
                openLink,
                localized,
                entries,
                dark,
                savedHistory,
                goTo,
                focusSearch,
                section,
                openBookId,
                query,
                showDownloads,
                manualClear,
                offline,
                savedIds,
                discovery,
                refreshFailed,
            )(modifier, wide)
        }
        val loadedReading: @Composable (Modifier, Boolean) -> Unit = { modifier, wide ->
            ReadingContent(
                openBook,
                downloadedBook,
                offlineCache,
                portable,
                preferences,
                openBookId,
                selectedChapter,
                scale,
                readerChromeHidden,
                focusesReading,
                openedEntry,
                context,
                toggleSaved,
                returnFromArticle,
                offline,
                language,
                portableRevision,
                savedIds,
                scope,
                selectedId,
                session,
                bookLoading,
                bookRequest,
                bookErrorId,
                ::startBook,
            )(modifier, wide)
        }
        // rememberUpdatedState lets the movable content, created once below, always call the
        // latest reading lambda with current captures.
        val reading by rememberUpdatedState(loadedReading)
        // Movable so the reader keeps its state when the layout moves it.
        val adaptiveReader = remember {
            // Created once with no keys; if it were recreated on each recomposition, the reader
            // would lose its state whenever it moved.
            movableContentOf { modifier: Modifier, wide: Boolean -> reading(modifier, wide) }
        }
        CompositionLocalProvider(LocalUriHandler provides linkHandler) {
            ReadingAppContent(
                hasMusic = hasMusic,
                music = music,
                openBook = openBook,
                selected = openedEntry,
                fold = fold,
                chooseTab = goTo,
                destination = destination,
                adaptiveReader = adaptiveReader,
                panel = panel,
                tabBarCollapsed = tabBarCollapsed,
                browserUrl = browserUrl,
                showDownloads = showDownloads,
                musicDockExpanded = musicDockExpanded,
                language = language,
                tab = tab,
                readerChromeHidden = readerChromeHidden,
                focusesReading = focusesReading,
                canFocusReading = canFocusReading,
            )()
        }
        if (showDownloads.value) {
            PortableDownloads(
                store = portable,
                locale = language.value,
                onClose = { showDownloads.value = false },
                onChange = {
                    portableRevision.intValue += 1
                    offlineCache.refreshPackUsage()
                },
                onArticle = { entry ->
                    showDownloads.value = false
                    portableSelection.value = entry
                    openArticle(allEntries[entry.id] ?: entry)
                },
                onBook = { manifest ->
                    showDownloads.value = false
                    if (manifest.chapters.isEmpty()) return@PortableDownloads
                    session.activeBook = manifest
                    selectedChapter.value = preferences
                        .getString("book-chapter:" + manifest.id, null)
                        ?.let { saved -> manifest.chapters.firstOrNull { it.id == saved } }
                        ?.id ?: manifest.chapters.first().id
                    preferences.edit()
                        .putString("book-chapter:" + manifest.id, selectedChapter.value)
                        .apply()
                    allEntries["books:${manifest.id}"]?.let(::recordRecent)
                    openBookId.value = manifest.id
                },
            )
        }
        // The cache dialog shows only when no cache work is running, something is stored, and
        // either the user asked to clear or the cache signals a warning.
        if (!offline.value.busy && offline.value.bytes > 0 &&
            (manualClear.value || offline.value.shouldWarn)
        ) {
            OfflineCacheDialog(
                state = offline.value,
                language = language.value,
                manual = manualClear.value,
                onKeep = {
                    if (offline.value.shouldWarn) offlineCache.keep()
                    manualClear.value = false
                },
                onDelete = {
                    manualClear.value = false
                    offlineCache.clear()
                },
            )
        }
        if (opening.value) ReaderOpening(language.value, dark) { opening.value = false }
    }

    private fun recordRecent(entry: Entry) {
        // Moves the id to the front of the history with a limit argument of 30, then stamps its
        // read time and passes the dates through forEntries with the updated id list before saving
        // both.
        recentIds.value = recentIds.value.withMostRecent(entry.id, 30)
        readDates.value = (readDates.value + (entry.id to System.currentTimeMillis())).forEntries(recentIds.value)
        saveHistory(recentIds, readDates, preferences)
    }


    private fun startBook(entry: Entry) {
        // Entries without an offline book id never start loading.
        val id = entry.offlineBookId() ?: return
        // A newer request makes this one stale.
        val requestId = bookRequest.intValue + 1
        bookRequest.intValue = requestId
        val requestedLanguage = language.value
        bookLoading.value = true
        bookErrorId.value = null
        scope.launch {
            try {
                // Manifest sources in order: portable storage on the IO dispatcher, then the
                // offline cache's stored copy, then loadManifest on the IO dispatcher.
                val portableManifest = withContext(Dispatchers.IO) {
                    findBookManifest(entry, portable, id)
                }
                val stored = offlineCache.state.value.books[id]
                val saved = stored?.manifest
                val manifest = portableManifest
                    ?: saved
                    ?: withContext(Dispatchers.IO) { loadManifest(id, entry) }
                // The result is dropped if a newer request started, a different entry is now
                // selected, or the language changed while loading.
                if (requestId != bookRequest.intValue || selectedId.value != entry.id ||
                    language.value != requestedLanguage
                ) {
                    return@launch
                }
                // With no chapters nothing opens and no error is set; the finally block still
                // clears the spinner.
                if (manifest.chapters.isNotEmpty()) {
                    selectedChapter.value = preferences
                        .getString("book-chapter:$id", null)
                        ?.let { saved -> manifest.chapters.firstOrNull { it.id == saved } }
                        ?.id ?: manifest.chapters.first().id
                    preferences.edit().putString("book-chapter:$id", selectedChapter.value).apply()
                    // The session gets the manifest when it came from portable storage or was
                    // freshly loaded; when it came from the offline cache the session's book is
                    // cleared to null.
                    session.activeBook = if (portableManifest != null || saved == null) manifest else null
                    openBookId.value = id
                }
            } catch (error: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being reported as a
                // load error.
                throw error
            } catch (_: Exception) {
                // An error is shown only if this request is still current and its entry is still
                // selected.
                if (requestId == bookRequest.intValue && selectedId.value == entry.id) {
                    bookErrorId.value = entry.id
                }
            } finally {
                // Only the current request clears the loading flag, so a stale request finishing
                // late cannot hide a newer request's spinner.
                if (requestId == bookRequest.intValue) {
                    bookLoading.value = false
                }
            }
        }
    }
}

/**
 * True if a chapter is saved for the entry's book, or any of four stored integers is above zero:
 * index or offset under the article key, or under a "position:locale:id" key, e.g.
 * "position:en:a1:offset". Missing keys read as 0.
 */
internal fun hasReadingPosition(prefs: SharedPreferences, entry: Entry): Boolean = with(entry) {
    val key = articlePositionKey(this)
    val localeKey = "position:$locale:$id"
    val bookId = offlineBookId()
    val hasBookChapter = bookId != null && prefs.contains("book-chapter:$bookId")
    hasBookChapter || prefs.getInt("$key:index", 0) > 0 ||
        prefs.getInt("$key:offset", 0) > 0 ||
        prefs.getInt("$localeKey:index", 0) > 0 ||
        prefs.getInt("$localeKey:offset", 0) > 0
}

/**
 * Removes the entry from both the history list and its dates, then persists both.
 */
internal fun removeRecent(recentIds: MutableState<List<String>>, readDates: MutableState<Map<String, Long>>, preferences: SharedPreferences, entry: Entry) {
    recentIds.value = recentIds.value - entry.id
    readDates.value = readDates.value - entry.id
    saveHistory(recentIds, readDates, preferences)
}

/**
 * History is stored as ids joined by newlines next to the dates map in one editor, so both values
 * are applied together; apply writes them to disk asynchronously.
 */
private fun saveHistory(recentIds: MutableState<List<String>>, readDates: MutableState<Map<String, Long>>, preferences: SharedPreferences) {
    preferences.edit()
        .putString(
            "history",
            recentIds.value.joinToString("\n"),
        )
        .putRecordedDates("readDates.v1", readDates.value)
        .apply()
}
