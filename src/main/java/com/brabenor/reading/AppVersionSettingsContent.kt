/*
 * Renders version settings for the language currently held in the shared state.
 */
package com.brabenor.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun AppVersionSettingsContent(language: MutableState<String>) { AppVersionSettings(language.value) }
