/*
 * Builds one lazy-list item: a top row with a back button and layout and order options, then a
 * masthead below it. The class is itself a composable function of LazyItemScope, so it can be
 * passed directly as item content; the scope it receives is never read. Picking a layout or order
 * writes the value's name into the matching MutableState and into SharedPreferences, so the screen
 * updates at once and the choice persists.
 */
package com.brabenor.reading

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The caller owns both MutableStates and keys; each key should match the one used to read the
 * stored name back.
 */
internal class SavedListingItemContent(
    private val language: String,
    private val recent: Boolean,
    private val prefix: String,
    private val showEmblem: Boolean,
    private val colors: SavedPalette,
    private val onBack: () -> Unit,
    private val layout: SavedPresentationLayout,
    private val order: SavedPresentationOrder,
    private val layoutName: MutableState<String>,
    private val preferences: SharedPreferences,
    private val layoutKey: String,
    private val orderName: MutableState<String>,
    private val orderKey: String,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween pushes the back button to the start and the options to the far end of
            // the row.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.testTag("$prefix-back"),
                ) {
                    SavedBackIcon(colors, language)
                }

                SavedOptions(
                    language = language,
                    recent = recent,
                    prefix = prefix,
                    layout = layout,
                    order = order,
                    colors = colors,
                    onLayout = { value ->
                        layoutName.value = value.name
                        preferences.edit()
                            .putString(layoutKey, value.name)
                            .apply()
                    },
                    onOrder = { value ->
                        orderName.value = value.name
                        preferences.edit()
                            .putString(orderKey, value.name)
                            .apply()
                    },
                )
            }

            // The masthead gets the same language, recency and prefix as the options row, so both
            // read from one setting.
            SavedMasthead(
                language = language,
                isRecent = recent,
                modePrefix = prefix,
                immersiveBackdrop = showEmblem,
                palette = colors,
            )
        }
    }
}

/**
 * The content description comes from SavedCopy in the given language; the tint comes from palette
 * ink.
 */
@Composable
private fun SavedBackIcon(colors: SavedPalette, language: String) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, SavedCopy.Back.inLanguage(language), tint = colors.ink)
}
