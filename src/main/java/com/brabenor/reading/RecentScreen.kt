/*
 * Draws the recent-reading screen inside SavedListingScaffold. Entries are sorted by the chosen
 * presentation order, and the first one may be lifted into a highlighted lead card, with the rest
 * forming a history list. When the order groups by reading day, the history is split by the local
 * date of each entry's read timestamp, and each day gets a heading while its rows show only a
 * time. Otherwise each row carries a compact date and time. ICU formats are built from skeletons
 * for the chosen language and the system zone, so grouping and labels use the same zone.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import android.icu.text.DateFormat
import android.icu.util.TimeZone
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsFirst

@Composable fun RecentScreen(
    entries: List<Entry>, language: String, preferences: SharedPreferences, readDates: Map<String, Long>,
    portable: PortableOffline, hasReadingPosition: (Entry) -> Boolean, onBack: () -> Unit, onOpen: (Entry) -> Unit,
    onRemove: (Entry) -> Unit, modifier: Modifier = Modifier, bookmarkedIds: Set<String> = emptySet(), onToggleBookmark: (Entry) -> Unit
) {
    // The zone and today are read again on every recomposition and are not remembered, so the
    // Today and Yesterday labels follow the current date.
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    val locale = remember(language) { Locale.forLanguageTag(language) }
    // ICU skeletons let the locale choose field order: yMMMd gives a full date for day headings,
    // jm gives the hour and minute in the locale's 12- or 24-hour style, and MMMdjm adds month and
    // day to the time.
    val dayFormat = remember(locale, zone) { recentDateFormat("yMMMd", locale, zone) }
    val timeFormat = remember(locale, zone) { recentDateFormat("jm", locale, zone) }
    val compactDateTimeFormat = remember(locale, zone) { recentDateFormat("MMMdjm", locale, zone) }
    val palette = savedPalette()
    // The content lambda runs with a list-building receiver, which is why item and savedListRows
    // are called directly inside it.
    SavedListingScaffold(language, preferences, recent = true, onBack, modifier) { layout, order, compact ->
        val ordered = order.apply(entries, language)
        if (ordered.isEmpty()) {
            item(key = "recent-empty") { SavedEmptyState(language, recent = true) }
        } else {
            // The most recent entry is only highlighted when the order puts it first.
            val resume = ordered.firstOrNull().takeIf {
                // For any other order, resume is null and every entry falls through to the history
                // list.
                order == SavedPresentationOrder.Original || order == SavedPresentationOrder.AddedNewest
            }
            if (resume != null) item(key = "recent-resume") {
                Box(Modifier.testTag("recent-resume"), contentAlignment = Alignment.TopStart) {
                    // Entries with no recorded read time pass a null dateLabel, and the card then
                    // shows no timestamp.
                    RecentLead(resume, language, portable, hasReadingPosition(resume), readDates[resume.id]?.let {
                        compactDateTimeFormat.format(Date(it))
                    }, compact, resume.id in bookmarkedIds, onToggleBookmark, { onOpen(resume) }) { onRemove(resume) }
                }
            }
            // Dropping the first entry when it is shown as the lead keeps it from appearing twice,
            // and the heading count below excludes it.
            val history = resume?.let { ordered.drop(1) } ?: ordered
            if (history.isNotEmpty()) {
                item(key = "recent-history") {
                    SavedIndexHeading(localized(language, "阅读记录", "Reading history", "閲覧履歴", "읽기 기록", "ประวัติการอ่าน", "Lịch sử đọc", "Riwayat membaca"), history.size, language)
                }
                if (order.groupsReadingDays) {
                    // Entries without a read timestamp share the null key. groupBy keeps the
                    // ordered sequence inside each day, so rows within a day follow the selected
                    // order.
                    val groups = history.groupBy { entry ->
                        readDates[entry.id]?.let { java.time.Instant.ofEpochMilli(it).atZone(zone).toLocalDate() }
                    }.entries.sortedWith(compareBy(nullsFirst(naturalOrder())) { it.key })
                    // Only AddedOldest keeps oldest-first day order. Every other grouping order
                    // shows the newest day first.
                    val displayed = if (order == SavedPresentationOrder.AddedOldest) groups else groups.asReversed()
                    displayed.forEach { (day, dayEntries) ->
                        val key = when (day) {
                            null -> "earlier"
                            today -> "today"
                            today.minusDays(1) -> "yesterday"
                            else -> day.toString()
                        }
                        item(key = "recent-day-$key") {
                            Text(
                                recentDayTitle(day, today, zone, dayFormat, language),
                                Modifier.padding(top = 10.dp, bottom = 4.dp).semantics { heading() }.testTag("recent-day-$key"),
                                color = palette.recent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                            )
                        }
                        // The row label is only the time, because the day heading above already
                        // gives the date.
                        savedListRows(dayEntries, layout, compact, language, portable, true, bookmarkedIds, onOpen, onToggleBookmark, onRemove) {
                            readDates[it.id]?.let { time -> timeFormat.format(Date(time)) }
                        }
                    }
                } else savedListRows(history, layout, compact, language, portable, true, bookmarkedIds, onOpen, onToggleBookmark, onRemove) {
                    // Without day headings, each row needs its month and day as well as the time.
                    readDates[it.id]?.let { time -> compactDateTimeFormat.format(Date(time)) }
                }
            }
        }
    }
}

/**
 * The ICU time zone is set from the same ZoneId used for grouping. Without it, a timestamp near
 * midnight could be formatted on a different day than the group it sits in.
 */
private fun recentDateFormat(skeleton: String, locale: Locale, zone: ZoneId): DateFormat =
    DateFormat.getInstanceForSkeleton(skeleton, locale).apply {
        timeZone = TimeZone.getTimeZone(zone.id)
    }

/**
 * The cases are checked in order: today, then yesterday, then null for undated entries. Any other
 * day is formatted at its start in the zone, which matches the zone on the format, so the shown
 * date is that day.
 */
private fun recentDayTitle(day: LocalDate?, today: LocalDate, zone: java.time.ZoneId, format: android.icu.text.DateFormat, language: String): String = when (day) {
    today -> localized(language, "今天", "Today", "今日", "오늘", "วันนี้", "Hôm nay", "Hari ini")
    today.minusDays(1) -> localized(language, "昨天", "Yesterday", "昨日", "어제", "เมื่อวาน", "Hôm qua", "Kemarin")
    null -> localized(language, "较早记录", "Earlier records", "以前の履歴", "이전 기록", "ประวัติก่อนหน้านี้", "Lịch sử trước đó", "Riwayat sebelumnya")
    else -> format.format(Date.from(day.atStartOfDay(zone).toInstant()))
}

/**
 * Draws the highlighted lead card. It gives the same remove action to WithEntryActions and to
 * accessibility services, shows a resume or last-read label, and in non-compact mode adds artwork
 * beside the title.
 */
@Composable private fun RecentLead(
    entry: Entry, language: String, portable: PortableOffline, hasReadingPosition: Boolean, dateLabel: String?,
    compact: Boolean, bookmarked: Boolean, onBookmark: (Entry) -> Unit, onOpen: () -> Unit, onRemove: () -> Unit
) {
    val palette = savedPalette()
    val accent = palette.recent
    val shape = RoundedCornerShape(8.dp)
    // The pair holds the localized label and the callback, so the visible action and the
    // accessibility action share one wording.
    val remove = localized(language, "移除阅读记录", "Remove from history", "閲覧履歴から削除", "읽기 기록에서 제거", "นำออกจากประวัติการอ่าน", "Xóa khỏi lịch sử đọc", "Hapus dari riwayat bacaan") to onRemove
    WithEntryActions(entry, language, bookmarked, onBookmark, onOpen, remove) { entryActions ->
        Column(
            Modifier.fillMaxWidth().clip(shape).background(accent.copy(alpha = 0.07f))
                .border(1.dp, accent.copy(alpha = 0.19f), shape).then(entryActions)
                .semantics {
                    // Returning true reports to the accessibility framework that the custom action
                    // was handled.
                    customActions = listOf(CustomAccessibilityAction(remove.first) {
                        onRemove(); true
                    })
                }.testTag("recent-entry-${entry.id}").padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(ReaderGlyph.Recent.icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = accent)
                // The resume wording is used only when a saved reading position exists. Otherwise
                // the card just says the entry was last read.
                Text(
                    if (hasReadingPosition) BookText.RESUME_BOOK.inLanguage(language)
                    else localized(language, "上次阅读", "Last read", "前回読んだ内容", "마지막으로 읽은 콘텐츠", "อ่านครั้งล่าสุด", "Lần đọc gần nhất", "Bacaan terakhir"),
                    Modifier.weight(1f), color = accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                )
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(17.dp), tint = accent)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    // Entries with locale en, vi or id get a serif title. All other locales keep
                    // the default family.
                    val latinLongform = entry.locale in setOf("en", "vi", "id")
                    Text(
                        entry.title, color = palette.ink, fontSize = 25.sp, fontWeight = FontWeight.SemiBold,
                        fontFamily = if (latinLongform) FontFamily.Serif else FontFamily.Default, lineHeight = 32.sp
                    )
                    if (entry.summary.isNotBlank()) {
                        Text(
                            entry.summary, color = palette.prompt, fontSize = 15.sp, lineHeight = 21.sp,
                            overflow = TextOverflow.Ellipsis, maxLines = if (compact) Int.MAX_VALUE else 2
                        )
                    }
                }
                // Artwork appears only outside compact mode, and only for the books section or an
                // entry with a non-blank cover URL.
                if (!compact && (entry.section == "books" || !entry.coverUrl.isNullOrBlank())) {
                    SavedArtwork(
                        entry, portable,
                        Modifier.size(70.dp, 76.dp).clip(RoundedCornerShape(5.dp)), report = true
                    )
                }
            }
            // The divider uses the same accent at low alpha as the card border, which separates
            // the footer from the title block.
            HorizontalDivider(color = accent.copy(alpha = 0.17f))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(sectionName(entry.section, language), Modifier.weight(1f), color = accent, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                // The label is monospaced, and it is omitted entirely when the entry has no read
                // timestamp.
                if (dateLabel != null) Text(dateLabel, color = palette.prompt, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
