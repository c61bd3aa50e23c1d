/*
 * Callable that passes each chosen site name to chooseSite, together with the map report and the
 * shared playback, country and site states.
 */
package com.brabenor.reading

import androidx.compose.runtime.MutableState

private class SiteChooser(
    private val report: MapReport,
    private val playing: MutableState<Boolean>,
    private val presentedCountry: MutableState<String>,
    private val selectedSite: MutableState<String>,
    private val selectedCountry: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(site: String) = chooseSite(
        report,
        playing,
        presentedCountry,
        selectedSite,
        selectedCountry,
        site,
    )
}
