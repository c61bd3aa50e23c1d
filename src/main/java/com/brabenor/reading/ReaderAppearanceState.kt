/*
 * Holds the reader appearance as Compose state, so readers recompose when it changes. Only the two
 * choose methods replace it, and each also saves the choice when preferences are given.
 */
package com.brabenor.reading

import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ReaderAppearanceState(
    initial: ReaderAppearance = ReaderAppearance(),
    private val preferences: SharedPreferences? = null
) {
    var appearance: ReaderAppearance by mutableStateOf(initial)
        private set

    fun choosePaper(paper: ReaderPaper) {
        appearance = appearance.copy(paper = paper)
        // apply writes asynchronously; the paper is stored by its key, not its name.
        preferences?.edit()?.putString("readerPaperStyle", paper.key)?.apply()
    }

    fun chooseTypeface(locale: String, typeface: ReaderTypeface) {
        // Map plus a pair replaces any earlier typeface for the same locale.
        appearance = appearance.copy(typefaces = appearance.typefaces + (locale to typeface))
        preferences?.edit()?.putString("readerTypeface.$locale", typeface.key)?.apply()
    }
}
