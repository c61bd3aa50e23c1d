/*
 * Tracks three pieces of motion state for a chapter list: the coroutine running a chapter jump, a
 * persisted pause flag, and whether system animators are enabled. Chapter selection keeps a single
 * job in a MutableState, so each new selection cancels the earlier one. The system-motion value is
 * re-read from lifecycle events through an observer whose registration follows the composition.
 */
package com.brabenor.reading

import android.animation.ValueAnimator
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private fun currentJob(state: MutableState<Job?>): Job? = state.value

private fun setJobState(state: MutableState<Job?>, value: Job?) {
    state.value = value
}

private fun isMotionPaused(state: MutableState<Boolean>): Boolean = state.value

private fun setMotionPaused(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Cancels any jump still running before starting the new one.
internal fun onChapterSelected(
    scope: CoroutineScope,
    jobState: MutableState<Job?>,
    animate: Boolean,
    listState: LazyListState,
    chapter: AboutChapter
) {
    currentJob(jobState)?.cancel()
    setJobState(
        jobState,
        scope.launch { jumpToChapter(chapter, animate, listState) }
    )
}

internal fun toggleMotionPaused(preferences: SharedPreferences, state: MutableState<Boolean>) {
    setMotionPaused(state, !isMotionPaused(state))
    // The flag is read after flipping, so the stored value matches the new state; apply writes
    // asynchronously.
    preferences.edit().putBoolean("profileMotionPaused", isMotionPaused(state)).apply()
}

// Whether system animations are enabled, re-read on every lifecycle event.
@Composable
internal fun profileSystemMotion(): Boolean {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle, so a new owner starts with a freshly read value.
    val state = remember(lifecycle) { mutableStateOf(ValueAnimator.areAnimatorsEnabled()) }
    DisposableEffect(lifecycle) {
        // Any event, including ON_RESUME after leaving settings, refreshes the value.
        val observer = LifecycleEventObserver { _, _ -> state.value = ValueAnimator.areAnimatorsEnabled() }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Reading state.value here makes callers recompose when the setting changes.
    return state.value
}
