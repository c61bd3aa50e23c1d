/*
 * Renders the reading screen's bottom action row and a modal sheet for picking a reflection theme.
 * The row holds two equal-width buttons drawn by one shared button helper. The first button either
 * asks the callback to generate right away or, when the callback offers themes, hands control back
 * through onShowThemePicker. The sheet shows a language-default row followed by one row per theme,
 * reports the choice as a theme key or null through onSelect, and leaves showing and dismissing it
 * to the caller.
 */
package com.brabenor.reading

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ReflectionBottomBar(
    colors: ReflectionColors,
    callback: ReflectionCallback,
    onShowThemePicker: () -> Unit
) {
    // Both children take weight 1f, so they split the width left after the 12.dp gap evenly.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
    // This is the filled button, so the button color serves as both background and border. With no
    // themes there is nothing to pick, so it generates directly; otherwise only onShowThemePicker
    // runs, and no generate call is made here.
    BottomActionButton(ReflectionCopy.GenerateCallback.text(callback.language), colors.buttonText, true, colors, Modifier.weight(1f),
        onClick = {
            if (callback.themes.isEmpty()) {
                callback.clickGenerateCallback()
            } else {
                onShowThemePicker()
            }
        }
    )
    // The outlined button fills a weighted Box, so its width matches the first button's.
    Box(Modifier.weight(1f)) {
        BottomActionButton(ReflectionCopy.GenerateQuote.text(callback.language), colors.text, false, colors, Modifier.fillMaxWidth()) {
            callback.clickGenerateQuote()
        }
    }
    }
}

/**
 * Clip comes before background and clickable, so the fill and the touch area both stay inside the
 * 17.dp rounded shape; filled switches between the button color and the bottom-bar fill with a
 * line border.
 */
@Composable
private fun BottomActionButton(text: String, color: Color, filled: Boolean, colors: ReflectionColors, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier.height(56.dp).clip(RoundedCornerShape(17.dp))
            .background(if (filled) colors.button else colors.bottomBar)
            .border(1.dp, if (filled) colors.button else colors.line, RoundedCornerShape(17.dp))
            .clickable(onClick = onClick),
        Alignment.Center
    ) {
        Text(text, color = color, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The opt-in is needed for ModalBottomSheet, and selected defaults to null, which marks the
 * language-default row as chosen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ThemeChooserSheet(
    themes: List<ReflectionTheme>,
    language: String,
    colors: ReflectionColors,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
    selected: ReflectionTheme? = null
) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.sheet) {
        Column(Modifier.padding(horizontal = 18.dp, vertical = 12.dp).navigationBarsPadding(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(ReflectionCopy.Browse.text(language), color = colors.text, fontSize = 21.sp, fontWeight = FontWeight.SemiBold)
            // Tapping this row sends null instead of a key, which stands for the language's
            // default theme.
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable { onSelect(null) }.padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(languageLabel(language), color = colors.text, fontWeight = FontWeight.SemiBold)
                    Text(ReflectionCopy.UseLanguageDefaultTheme.text(language), color = colors.secondaryText, fontSize = 12.sp)
                }
                if (selected == null) Icon(Icons.Filled.CheckCircle, null, tint = colors.action)
            }
            HorizontalDivider(color = colors.line)
            themes.forEach { theme ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable { onSelect(theme.key) }.padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The accent value is turned into an Int before it becomes a Color, so it is
                    // read as a packed ARGB color for the 12.dp swatch.
                    Box(Modifier.size(12.dp).clip(CircleShape).background(Color(theme.accent.toInt())))
                    Text(theme.title, Modifier.weight(1f), color = colors.text)
                    // Themes are matched by key rather than by instance, so a different object
                    // with the same key still shows the check.
                    if (theme.key == selected?.key) Icon(Icons.Filled.CheckCircle, null, tint = colors.action)
                }
            }
        }
    }
}
