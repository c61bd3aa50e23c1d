/*
 * Shows a localized about screen: a header with a motion toggle above a scrolling list of profile
 * sections built from JSON that is loaded off the main thread. The reader's pause flag is read
 * from SharedPreferences under "profileMotionPaused" and combined with the system motion setting
 * into one flag for the header and every section that takes it. Chapter selections go through
 * onChapterSelected with the same list state the list scrolls with. While the JSON loads, nothing
 * shows below the header; a failed load or a missing language block shows a centered notice.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject

val ProfilePaper = Color(0xFF070707)
val ProfileInk = Color(0xFFF5F5F3)
val ProfileMuted = Color.White.copy(alpha = 0.68f)
val ProfileRule = Color.White.copy(alpha = 0.16f)

/**
 * Passes one title per language to localized, in the same argument order as the unavailable notice
 * below.
 */
fun aboutTitle(language: String): String = localized(language, "关于我", "About", "自己紹介", "소개", "เกี่ยวกับผม", "Về tôi", "Tentang Saya")

@Composable
fun ReaderProfile(language: String, preferences: SharedPreferences, onBack: () -> Unit, onFilmPlay: () -> Unit, modifier: Modifier) {
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Holds the current chapter-jump coroutine across recompositions, so each selection can see
    // the previous jump.
    val jumpJob = remember { mutableStateOf<Job?>(null) }
    // Keyed on preferences so a different instance rereads the stored flag; a missing key means
    // not paused.
    val motionPaused = remember(preferences) { mutableStateOf(preferences.getBoolean("profileMotionPaused", false)) }
    val systemMotion = profileSystemMotion()
    // Motion runs only when the system allows it and the reader has not paused it.
    val motionEnabled = systemMotion && !motionPaused.value
    // Loads once per context on the IO dispatcher; null means still loading, while a Result means
    // the load finished, whether it succeeded or failed.
    val result = produceState<Result<JSONObject>?>(initialValue = null, context) { value = withContext(Dispatchers.IO) { loadProfile(context) } }
    val unwrapped = result.value
    // Falls back to the "en" block when the language has none; profile stays null only if both are
    // absent or the load failed.
    val profile = unwrapped
        ?.getOrNull()
        ?.let { root -> root.optJSONObject(language) ?: root.optJSONObject("en") }
    // The lambda is rebuilt when motionEnabled changes, so chapter jumps use the current motion
    // setting.
    val selectChapter = remember(scope, motionEnabled, listState) {
        { chapter: AboutChapter ->
            onChapterSelected(scope, jumpJob, motionEnabled, listState, chapter)
        }
    }

    Column(modifier = modifier
        .fillMaxSize()
        .background(ProfilePaper), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ProfileHeader(language, motionEnabled, systemMotion, onBack, remember(motionPaused, preferences) { {
            toggleMotionPaused(preferences, motionPaused)
        } })
        if (profile != null) {
            // Weight gives the list all the height left under the header.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopCenter) {
                // On wide screens the list is capped at 940dp, and the Box centers it.
                LazyColumn(modifier = Modifier.widthIn(max = 940.dp).fillMaxSize().testTag("about-content-scroll"), state = listState, contentPadding = PaddingValues(start = 22.dp, end = 22.dp, bottom = 42.dp)) {
                    // Stable keys keep each section's state across recompositions.
                    item(key = "hero") { ProfileHeroItem(profile, language, motionEnabled, selectChapter).run { Content() } }
                    item(key = "shortcuts") { ProfileShortcutsItem(language, selectChapter).run { Content() } }
                    item(key = "journey") { ProfileJourneyItem(profile, language, motionEnabled, listState).run { Content() } }
                    item(key = "method") { ProfileMethodItem(profile, language, motionEnabled, listState).run { Content() } }
                    item(key = "film") { ProfileFilmItem(profile, language, onFilmPlay).run { Content() } }
                    item(key = "contact") { ProfileContactItem(profile, language).run { Content() } }
                }
            }
        } else if (unwrapped != null) {
            // Reached only after loading finished, so the notice never flashes while the JSON is
            // still loading.
            val unavailable = localized(
                language,
                "内容暂不可用",
                "Content unavailable",
                "コンテンツを表示できません",
                "콘텐츠를 불러올 수 없음",
                "ไม่สามารถแสดงเนื้อหาได้",
                "Nội dung chưa khả dụng",
                "Konten belum tersedia"
            )
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(unavailable, modifier = Modifier.padding(22.dp), color = ProfileMuted, textAlign = TextAlign.Center) }
        }
    }
}
