package com.brabenor.reading

import android.content.Context
import java.io.File

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * Wraps closeBundledFigure as a function object, so it can be passed wherever a () -> Unit
 * callback is expected.
 */
private class CloseBundledFigure(
    private val context: Context,
    private val expanded: MutableState<Boolean>,
    private val snapshotPath: MutableState<String?>,
    private val attempted: MutableState<Boolean>,
    private val exportError: MutableState<Boolean>,
    private val scale: MutableFloatState,
    private val x: MutableFloatState,
    private val y: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        closeBundledFigure(context, expanded, snapshotPath, attempted, exportError, scale, x, y)
    }
}

/** Closes the enlarged figure, dropping its snapshot and view state. */
internal fun closeBundledFigure(
    context: Context,
    expanded: MutableState<Boolean>,
    snapshotPath: MutableState<String?>,
    attempted: MutableState<Boolean>,
    exportError: MutableState<Boolean>,
    scale: MutableFloatState,
    x: MutableFloatState,
    y: MutableFloatState,
) {
    expanded.value = false
    resetBundledFigureSnapshot(context, snapshotPath, attempted, exportError, scale, x, y)
}

/**
 * Deletes the current snapshot and resets its path, the export attempt and error, zoom and pan,
 * so the figure's SVG is exported to the cache directory again.
 */
internal fun resetBundledFigureSnapshot(
    context: Context,
    snapshotPath: MutableState<String?>,
    attempted: MutableState<Boolean>,
    exportError: MutableState<Boolean>,
    scale: MutableFloatState,
    x: MutableFloatState,
    y: MutableFloatState,
) {
    snapshotPath.value?.let { File(context.cacheDir, it).delete() }
    snapshotPath.value = null
    attempted.value = false
    exportError.value = false
    scale.floatValue = 1f
    x.floatValue = 0f
    y.floatValue = 0f
}
