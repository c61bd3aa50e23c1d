/*
 * Builds the library screens in Compose from a list of entries. BrowseScreen narrows the entries
 * first by section and then by an optional category, and shows them in a lazy column: a header
 * item comes first, then an empty-state item or one row per entry. Each row is a LibraryEntry,
 * which wraps its content in WithEntryActions. A tap there calls the row's click handler, and a
 * long press opens a dialog of actions. The chosen category is saved per section, and the dialog's
 * open flag is saved per entry id, so both survive recreation. SearchField and EntryMeta are
 * standalone pieces for search and detail views.
 */
package com.brabenor.reading

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Decorative, so it has no content description; callers set the size through the modifier, as the
 * empty state does with 44 dp.
 */
@Composable
fun BrandMark(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.brand),
        contentDescription = null,
        modifier = modifier.clip(RoundedCornerShape(5.dp))
    )
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun BrowseScreen(
    entries: List<Entry>,
    language: String,
    section: String,
    sections: List<String>,
    currentId: String?,
    title: String,
    onSection: (String) -> Unit,
    onOpen: (Entry) -> Unit,
    onTabBar: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    dense: Boolean = false,
    selectedIds: Set<String> = emptySet(),
    onEntryAction: ((Entry) -> Unit)? = null
) {
    // Keyed on section, so switching section drops the chosen category back to null, which means
    // no category filter.
    var category by rememberSaveable(section) { mutableStateOf<String?>(null) }
    // With "all", only entries whose section appears in sections are kept. For example, sections
    // ["news", "books"] hides an entry whose section is "video" even under "all".
    val sectionEntries = remember(entries, section, sections) { entries.filter { if (section == "all") it.section in sections else it.section == section } }
    // Maps each categoryId to the display name of its first entry, skipping entries with a blank
    // id or name. The "all" and "books" sections always get an empty map.
    val categories = remember(sectionEntries, section) { if (section == "all" || section == "books") emptyMap() else sectionEntries.filter { it.categoryId.isNotBlank() && it.category.isNotBlank() }.groupBy { it.categoryId }.mapValues { (_, value) -> value.first().category } }
    // Recomputed whenever the section's entries or the chosen category change; a null category
    // keeps every entry of the section.
    val scopedEntries = remember(sectionEntries, category) { sectionEntries.filter { category == null || it.categoryId == category } }
    // A fresh list (and scroll position) per section and category
    key(section, category) {
    // Created inside the key block, so each section and category pair starts with its own scroll
    // state.
    val listState = rememberLazyListState()
    // The modifier returned here is attached to the LazyColumn below, and it receives the same
    // listState that the list scrolls.
    val chromeGesture = readerScrollChrome(Modifier, listState, 2, onTabBar)
    // Dense mode halves the side padding (10 dp against 20 dp); the same flag also adds the hero
    // and the selection circles.
    val horizontalPadding = if (dense) 10.dp else 20.dp
    // The box centers the list, and the list is capped at 760 dp wide, so on wide windows it stays
    // a column in the middle.
    Box(modifier, contentAlignment = Alignment.TopCenter) {
    LazyColumn(
        modifier = Modifier.widthIn(max = 760.dp).fillMaxSize().then(chromeGesture),
        state = listState,
        contentPadding = PaddingValues(start = horizontalPadding, top = 10.dp, end = horizontalPadding, bottom = 86.dp + LocalMusicDockInset.current)
    ) {
        // The header has a stable key and is emitted before the empty check, so the category strip
        // stays visible even when nothing matches.
        item(key = "catalog-header") {
            Column {
                if (dense) DesktopHero(language, scopedEntries)
                // Tapping the active category again clears it. For example, with category "a"
                // selected, tapping "a" sets it to null, while tapping "b" switches to "b".
                CategoryStrip(categories, section, language, category) { category = if (category == it) null else it }
            }
        }
        // The empty state is an extra item; items() below then adds nothing, because scopedEntries
        // is empty.
        if (scopedEntries.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 58.dp, bottom = 48.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    BrandMark(Modifier.size(44.dp))
                    Text(Dictionaries.t(language, "noResult"), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Offered only while a category is chosen, because clearing the category is
                    // the only filter this screen can undo itself.
                    if (category != null) TextButton(onClick = { category = null }) { Text(Dictionaries.t(language, "reset"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                }
            }
        }
        // Entry ids are used as lazy-list keys, and Compose lazy lists fail on duplicate keys, so
        // ids must be unique within scopedEntries.
        items(scopedEntries, key = { it.id }) { entry ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (dense) {
                    // Selection is shown only in dense mode, checked by id against selectedIds.
                    val selected = entry.id in selectedIds
                    val selectionDescription = if (selected) localized(language, "已选中", "Selected", "選択済み", "선택됨", "เลือกแล้ว", "Đã chọn", "Dipilih") else localized(language, "未选中", "Not selected", "未選択", "선택 안 됨", "ยังไม่เลือก", "Chưa chọn", "Belum dipilih")
                    // If onEntryAction is null, tapping the circle does nothing.
                    IconButton(
                        onClick = { onEntryAction?.invoke(entry) },
                        modifier = Modifier.padding(start = 8.dp).semantics { contentDescription = "${UiText.ENTRY_ACTIONS.inLanguage(language, entry.title)} · $selectionDescription" }
                    ) {
                        Icon(if (selected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked, contentDescription = null, tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                // When onEntryAction is set, a tap on the row goes to it instead of onOpen, so the
                // row and the circle act alike.
                val openEntry: (Entry) -> Unit = onEntryAction ?: onOpen
                // Dense rows pass showActions = false, so they have no menu icon.
                LibraryEntry(entry, language, entry.id == currentId, showActions = !dense, onClick = { openEntry(entry) })
            }
        }
    }
    }
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun SearchField(query: String, onQuery: (String) -> Unit, hint: String, language: String, modifier: Modifier = Modifier) {
    val focusManager = LocalFocusManager.current
    // The query is pushed to onQuery on every change, so the keyboard's search action only clears
    // focus. The clear button appears only for a non-empty query and sends an empty string.
    OutlinedTextField(
        value = query,
        onValueChange = onQuery,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(hint, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = if (query.isEmpty()) null else { { IconButton(onClick = { onQuery("") }) { SearchFieldClearIcon(language) } } },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
        singleLine = true,
        shape = RoundedCornerShape(26.dp),
        colors = OutlinedTextFieldDefaults.colors(unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant, unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant)
    )
}

@Composable
fun LibraryEntry(entry: Entry, language: String, highlighted: Boolean, showCategory: Boolean = false, showActions: Boolean = false, bookmarked: Boolean = false, onToggleBookmark: ((Entry) -> Unit)? = null, onClick: () -> Unit) {
    // The red channel of the surface color picks the badge tint: a value below 0.5 chooses the
    // first color, otherwise the second.
    val surfaceRed = MaterialTheme.colorScheme.surface.red
    // Badge tint that stays readable on both dark and light surfaces
    val fallbackTint = Color(if (surfaceRed < .5f) 0xFFE4C27A else 0xFF755720)
    // The clickable modifier from WithEntryActions goes on the outer Box, so the whole row,
    // highlight included, takes taps and long presses.
    WithEntryActions(entry, language, bookmarked, onToggleBookmark, onClick) { rowModifier ->
        val progressDescription = if (highlighted) localized(language, "阅读进度", "Reading progress", "読み進み", "읽기 진행", "ความคืบหน้าการอ่าน", "Tiến độ đọc", "Kemajuan membaca") else null
        // Descendants are merged, so the row is read as one node; only the highlighted row gets
        // the extra progress description.
        Box(modifier = rowModifier.fillMaxWidth().semantics(mergeDescendants = true) { progressDescription?.let { contentDescription = it } }) {
        // Drawn first and sized to the parent, so the tint sits behind the row's content.
        if (highlighted) Box(Modifier.matchParentSize().background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = .42f)))
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
            // Highlighted rows indent their text by 18 dp on both sides; other rows use no extra
            // indent.
            Column(Modifier.weight(1f).padding(horizontal = if (highlighted) 18.dp else 0.dp)) {
                Text(entry.title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Uses the excerpt, which falls back to the first paragraph block; the line is
                // skipped when both are blank.
                if (entry.excerpt.isNotBlank()) Text(entry.excerpt, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Row(
                    modifier = Modifier.padding(top = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        sectionName(entry.section, language),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (showCategory && entry.category.isNotBlank()) Text(entry.category, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The badge names the language of readingLocale, the language the entry is
                    // actually shown in.
                    if (entry.isFallback) Text(
                        UiText.FALLBACK_BADGE.inLanguage(language, languageName(entry.readingLocale)),
                        color = fallbackTint,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The play icon marks the current entry, and like the highlight it depends only on
            // highlighted.
            if (highlighted) Icon(Icons.Default.PlayArrow, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            // The icon is not clickable itself; the actions it hints at open with a long press
            // through WithEntryActions.
            if (showActions) Icon(Icons.Default.MoreVert, contentDescription = localized(language, "内容操作", "Article actions", "記事の操作", "글 작업", "การทำงานของบทความ", "Thao tác với bài viết", "Tindakan artikel"), tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(start = 8.dp).size(22.dp))
        }
        }
    }
    // Placed outside WithEntryActions, so the divider is not part of the clickable area; it
    // follows every entry, the last included.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

/**
 * The caller's content must apply the modifier it receives, or the row gets neither tap nor long
 * press. The menu flag is saved per entry.id, so an open dialog survives recreation and is not
 * shared between rows.
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
fun WithEntryActions(entry: Entry, language: String, bookmarked: Boolean, onToggleBookmark: ((Entry) -> Unit)?, onClick: () -> Unit, extraAction: Pair<String, () -> Unit>? = null, content: @Composable (Modifier) -> Unit) {
    val context = LocalContext.current
    val menu = rememberSaveable(entry.id) { mutableStateOf(false) }
    val actionDescription = localized(language, "内容操作", "Article actions", "記事の操作", "글 작업", "การทำงานของบทความ", "Thao tác với bài viết", "Tindakan artikel")
    content(Modifier.combinedClickable(role = Role.Button, onLongClickLabel = actionDescription, onLongClick = { menu.value = true }, onClick = onClick))
    // The confirm button only closes the dialog. The context and the menu state are passed to
    // WithEntryActionsContent along with the other arguments.
    if (menu.value) AlertDialog(
        onDismissRequest = { menu.value = false },
        confirmButton = { TextButton(onClick = { menu.value = false }) { WithEntryActionsCloseText(language) } },
        title = { Text(entry.title, maxLines = 3, overflow = TextOverflow.Ellipsis) },
        text = {
            Column {
                // Opens the entry as a tap on the row does.
                TextButton(onClick = {
                    menu.value = false
                    onClick()
                }, modifier = Modifier.fillMaxWidth()) { Text(localized(language, "打开阅读", "Open reader", "読者を開く", "독자 열기", "เปิดหน้าอ่าน", "Mở trình đọc", "Buka pembaca"), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                // Bookmark, copy link, share and the extra action.
                WithEntryActionsContent(entry, language, onToggleBookmark, menu, context, extraAction, bookmarked)
            }
        }
    )
}

@Composable
fun EntryMeta(entry: Entry, language: String) {
    // Blank fields become null and are dropped, and distinct() removes repeats, for example a
    // category identical to the section name. The fallback label here compares readingLocale with
    // the UI language, not with the entry's locale: with language "en" and readingLocale "ja", the
    // label is added.
    val labels = listOfNotNull(
        sectionName(entry.section, language),
        entry.category.ifBlank { null },
        entry.version.ifBlank { null },
        entry.date.ifBlank { null },
        entry.readingLocale.takeIf { it != language }?.let { UiText.FALLBACK_BADGE.inLanguage(language, languageName(it)) }
    ).distinct()
    // The remaining labels are joined with " · " into at most two lines, ellipsized beyond that.
    Text(labels.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
}

// The summary, or the first paragraph when an entry has none.
private val Entry.excerpt: String
    get() = summary.ifBlank { blocks.firstOrNull { it.type == "paragraph" }?.text.orEmpty() }

// The entry is shown in its original language because the listed locale has no version of it.
private val Entry.isFallback: Boolean
    get() = readingLocale != locale
