/*
 * Does the same forwarding as CountryChooser through function-type syntax, passing the country and
 * the three shared states to chooseCountry.
 */
package com.brabenor.reading

import androidx.compose.runtime.MutableState

private class MapCountryChooser(
    private val playing: MutableState<Boolean>,
    private val presentedCountry: MutableState<String>,
    private val selectedCountry: MutableState<String>
) : (String) -> Unit {
    override fun invoke(country: String) = chooseCountry(playing, presentedCountry, selectedCountry, country)
}
