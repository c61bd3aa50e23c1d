package com.brabenor.reading

import android.content.Context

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
