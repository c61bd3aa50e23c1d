/*
 * Turns a tap on the world map into a playable row and passes that row's id to a chooser callback.
 * The callback is read through a State when the tap happens, so the newest callback is used even
 * though the handler's other values stay fixed.
 */
package com.brabenor.reading

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

private class WorldMapTapHandler(
    private val data: MapReport,
    private val selectedSite: String?,
    private val latestChoose: State<(String) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Chooses the nearest playable row whose projected point lies within 20dp of the tap
        detectTapGestures { offset ->
            val layout = MapLayout(Size(size.width.toFloat(), size.height.toFloat()), density)
            // With a site selected, only rows with a positive value for it are candidates. Rows
            // with no feature point are skipped. If there is no candidate, or the nearest one is
            // too far away, nothing is chosen.
            data.playable.asSequence()
                .filter { selectedSite == null || it.hasPositiveValue(selectedSite) }
                .mapNotNull { row -> row.feature?.point?.let { point -> row to (layout.project(point) - offset).getDistance() } }
                .minByOrNull { it.second }
                ?.takeIf { it.second <= 20.dp.toPx() }
                ?.let { latestChoose.value(it.first.id) }
        }
    }
}
