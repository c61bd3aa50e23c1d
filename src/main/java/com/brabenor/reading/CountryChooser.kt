/*
 * Wraps three shared Compose states in a callable that passes each chosen country name to
 * chooseCountry.
 */
package com.brabenor.reading

import androidx.compose.runtime.MutableState

private class CountryChooser(
    private val playing: MutableState<Boolean>,
    private val presentedCountry: MutableState<String>,
    private val selectedCountry: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(country: String) = chooseCountry(playing, presentedCountry, selectedCountry, country)
}
