/*
 * Builds a figure view as a column holding a toolbar row, an optional error line and a canvas that
 * fills the remaining height. Every value is a state holder passed in by the caller, so the
 * buttons here only write to them. Reset restores the default zoom and pan, save records a pending
 * path and launches the PNG save, and enlarge sets the expanded flag. The canvas draws only once
 * the displayed bitmap is non-null.
 */
package com.brabenor.reading

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp

/**
 * Bundles the caller's state holders and callbacks; Content only reads and writes them, so any
 * change shows wherever the caller reads the same holders.
 */
private class BundledFigureContent(
    private val language: String,
    private val scale: MutableFloatState,
    private val x: MutableFloatState,
    private val y: MutableFloatState,
    private val pendingPath: MutableState<String?>,
    private val snapshotPath: MutableState<String?>,
    private val vector: Block?,
    private val save: ManagedActivityResultLauncher<String, Uri?>,
    private val expanded: MutableState<Boolean>,
    private val context: Context,
    private val attempted: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val exportError: MutableState<Boolean>,
    private val displayed: State<Bitmap?>,
    private val description: String
) {
    @Composable
    fun Content() {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Keyed on the three holders, so the same lambda is reused across recompositions;
                // it restores scale 1 with zero offsets.
                val reset = remember(scale, x, y) {
                    {
                        scale.floatValue = 1f
                        x.floatValue = 0f
                        y.floatValue = 0f
                    }
                }
                TextButton(onClick = reset) {
                    FitLabel(language)
                }
                // The PNG button appears only once a snapshot path exists.
                if (snapshotPath.value != null) {
                    // Export stays blocked while a save is running or an earlier request still
                    // holds a pending path.
                    val canExport = !saving.value && pendingPath.value == null
                    val saveFigure = remember(pendingPath, snapshotPath, vector, save) {
                        {
                            // Records which snapshot this save refers to; while it is set, both
                            // the PNG and enlarge buttons stay disabled.
                            pendingPath.value = snapshotPath.value
                            // File name taken from the diagram source, without query, directory and extension
                            val name = vector?.diagramSource()
                                ?.substringBefore('?')?.substringAfterLast('/')
                                ?.substringBeforeLast('.')
                            // Example: the source a/b/flow.svg?v=2 becomes a/b/flow.svg, then
                            // flow.svg, then flow, so the suggested name is flow.png. A null
                            // vector, a null source or a blank result falls back to figure.png.
                            save.launch(
                                name?.ifBlank { null }?.let { "$it.png" } ?: "figure.png"
                            )
                        }
                    }
                    TextButton(onClick = saveFigure, enabled = canExport) {
                        PngLabel(language)
                    }
                }
                // Pushes the enlarge button to the end of the row.
                Spacer(Modifier.weight(1f))
                // Recomputed here because the earlier value is scoped to the snapshot branch, so
                // enlarge follows the same rule even when no snapshot exists.
                val canExport = !saving.value && pendingPath.value == null
                val openEnlarged = remember(
                    expanded, snapshotPath, context, attempted, scale, x, y
                ) {
                    {
                        expanded.value = true
                        resetBundledFigureSnapshot(
                            context, snapshotPath, attempted, exportError, scale, x, y
                        )
                    }
                }
                TextButton(onClick = openEnlarged, enabled = canExport) {
                    BundledFigureEnlargeLabel(language)
                }
            }
            // Shown under the toolbar whenever exportError is true, in the theme's error colour.
            if (exportError.value) {
                Text(
                    ReaderFileCopy.FAILED.text(language),
                    color = MaterialTheme.colorScheme.error
                )
            }
            // weight(1f) gives the canvas the column height left after the toolbar and any error
            // line, and clipToBounds keeps zoomed or panned drawing inside that area.
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth().weight(1f).clipToBounds()
            ) {
                BundledFigureCanvas(scale, x, displayed, y, description)
            }
        }
    }
}

/** The zoomable canvas of FigureContent, drawn once a bitmap is displayed. */
@Composable
private fun BoxWithConstraintsScope.BundledFigureCanvas(
    scale: MutableFloatState,
    x: MutableFloatState,
    displayed: State<Bitmap?>,
    y: MutableFloatState,
    description: String,
) {
    // Returns without drawing while no bitmap is displayed, so FigureContent never receives null.
    val bitmap = displayed.value ?: return
    // The non-null bitmap is wrapped again as State and updated on each recomposition as displayed
    // changes.
    FigureContent(scale, x, rememberUpdatedState(bitmap), y, description)
}

@Composable
private fun RowScope.BundledFigureEnlargeLabel(language: String) {
    Text(UiText.ENLARGE_DIAGRAM.inLanguage(language))
}
