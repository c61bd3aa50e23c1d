/*
 * Pairs a report row with an on-screen offset.
 */
package com.brabenor.reading

import androidx.compose.ui.geometry.Offset

internal data class MapMarker(val row: MapRow, val position: Offset)
