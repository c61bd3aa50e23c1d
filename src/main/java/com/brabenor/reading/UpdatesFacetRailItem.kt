package com.brabenor.reading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UpdatesFacetRailItem(
    private val facets: List<UpdatesFacet>,
    private val active: UpdatesFacet?,
    private val language: String,
    private val colors: UpdatesColors,
    private val compact: Boolean,
    private val selectedState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // A null active facet gives a null activeKey. Selection writes straight into
        // selectedState, and compact layouts use 12dp top padding instead of 22dp.
        UpdatesFacetRail(
            list = facets,
            selectedKey = active?.key,
            language = language,
            colors = colors,
            modifier = Modifier.padding(top = if (compact) 12.dp else 22.dp),
            onFacet = { selectedState.value = it },
        )
    }
}
