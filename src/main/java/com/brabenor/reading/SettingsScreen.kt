/*
 * Settings composables that hold no state of their own. SettingsScreen passes its values,
 * callbacks, the current color scheme and the URI handler to SettingsScreenContent. It then runs
 * the returned content inside a full-size BoxWithConstraints, so the content can read the
 * available width. The helpers build radio groups: PreferenceSection marks a column as a
 * selectable group under a heading, and each PreferenceOption row carries the click and the radio
 * role.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The Settings panel. The values come from the caller and every change goes back through the
 * callbacks; offlineSettings and appUpdateSettings are the sections the caller builds.
 */
@Composable
internal fun SettingsScreen(
    language: String,
    onLanguageChange: (String) -> Unit,
    theme: String,
    onThemeChange: (String) -> Unit,
    scale: Float,
    onScaleChange: (Float) -> Unit,
    contentRevision: String?,
    modifier: Modifier,
    offlineSettings: @Composable (() -> Unit)?,
    appUpdateSettings: @Composable (() -> Unit)?,
) {
    // The color scheme and URI handler are read here, during composition, and handed on as plain
    // values.
    val content = SettingsScreenContent(language, onLanguageChange, appUpdateSettings, offlineSettings, theme, onThemeChange, scale, onScaleChange, MaterialTheme.colorScheme, contentRevision, LocalUriHandler.current)
    BoxWithConstraints(modifier.fillMaxSize().testTag("settings"), contentAlignment = Alignment.TopCenter) { content(this) }
}

@Composable
internal fun ReaderPageHeading(title: String, description: String) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, Modifier.semantics { heading() }, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
        Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

/** One option per supported language, each shown in its own language. */
@Composable
internal fun LanguagePicker(language: String, onLanguageChange: (String) -> Unit) {
    PreferenceSection(UiText.LANGUAGE.inLanguage(language)) {
        // The option whose code equals the current language is selected; a code missing from
        // supportedLanguages leaves none selected.
        for ((code, name) in supportedLanguages) PreferenceOption(name, code == language) { onLanguageChange(code) }
    }
}

@Composable
internal fun PreferenceSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().selectableGroup()) {
        Text(title, Modifier.padding(bottom = 6.dp).semantics { heading() }, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        content()
    }
}

@Composable
internal fun PreferenceOption(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected, onClick = onClick, role = Role.RadioButton).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onClick keeps the radio from taking clicks itself, which leaves the row as the
        // only target.
        RadioButton(selected, onClick = null)
        Text(label, Modifier.padding(start = 8.dp))
    }
}
