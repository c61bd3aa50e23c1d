/*
 * Builds the settings screen as a single scrolling lazy column whose inputs are all fixed at
 * construction, then drawn by invoking the instance with the enclosing box's constraints scope.
 * Each section is a separate helper that is constructed and immediately invoked inside its own
 * list item. Values flow in only through constructor arguments, and user changes flow out only
 * through the callbacks. The two optional sections appear only when their composable is non-null.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp

/**
 * Keeps no state of its own, so new values reach the screen only through a new instance.
 */
internal class SettingsScreenContent(
    private val language: String,
    private val onLanguageChange: (String) -> Unit,
    private val appUpdateSettings: @Composable (() -> Unit)?,
    private val offlineSettings: @Composable (() -> Unit)?,
    private val theme: String,
    private val onThemeChange: (String) -> Unit,
    private val textScale: Float,
    private val onTextScaleChange: (Float) -> Unit,
    private val colors: ColorScheme,
    private val contentRevision: String?,
    private val opener: UriHandler,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Wider screens get more horizontal padding.
        val horizontal = if (scope.maxWidth >= 640.dp) 36.dp else 20.dp
        // At exactly 640 dp the inclusive comparison picks 36 dp and at 639 dp it picks 20 dp; the
        // list width is capped at 700 dp on any screen.
        LazyColumn(
            modifier = Modifier.widthIn(max = 700.dp).fillMaxSize(),
            contentPadding = PaddingValues(start = horizontal, top = 26.dp, end = horizontal, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            item { SettingsScreenHeading(language)(this) }
            item { SettingsScreenLanguagePicker(language, onLanguageChange)(this) }
            // A null section adds no item at all, so the 22 dp spacing leaves no empty gap.
            appUpdateSettings?.let { content -> item { SettingsScreenAppUpdate(content)(this) } }
            offlineSettings?.let { content -> item { SettingsScreenOffline(content)(this) } }
            item { SettingsScreenAppearance(language, theme, onThemeChange)(this) }
            item { SettingsScreenTextSize(language, textScale, onTextScaleChange)(this) }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    HorizontalDivider(color = colors.outlineVariant)
                    Text(
                        text = UiText.LOCAL_SETTINGS_NOTE.inLanguage(language),
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // A null or blank revision shows no line; two spaces separate label from
                    // value.
                    contentRevision?.takeIf { it.isNotBlank() }?.let { value ->
                        Text(
                            text = "${UiText.CONTENT_REVISION.inLanguage(language)}  $value",
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    OutlinedButton(
                        onClick = { opener.openUri("https://reader-site.example/$language/") },
                    ) {
                        SettingsScreenVisitWebsite(language)(this)
                    }
                }
            }
        }
    }
}
