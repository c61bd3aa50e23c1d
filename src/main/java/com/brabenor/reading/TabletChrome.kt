/*
 * Builds the tablet navigation chrome: a left rail that lists every Destination as a selectable
 * tab row with a Settings row pinned below, plus icon buttons that toggle focus reading and
 * narration. The caller supplies the current tab, focus flag and language, and every click is
 * passed back through callbacks or the narration control, so these composables keep no state
 * except the rail's scroll position. A single private row composable renders both tab rows and the
 * Settings row, switching colours, weight and accessibility semantics on its selected and role
 * arguments.
 */
package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Left navigation rail that holds tabs and settings together. */
@Composable
internal fun TabletSidebar(
    language: String,
    tab: Destination,
    onTab: (Destination) -> Unit,
    onSettings: () -> Unit,
    modifier: Modifier = Modifier
) = BoxWithConstraints(
    modifier = modifier
        .background(MaterialTheme.colorScheme.surfaceVariant)
        .testTag("pad-sidebar")
) {
    // If the whole navigation rail exceeds a compact window's height, scroll the rail instead of cutting off settings.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .heightIn(min = maxHeight)
            .padding(start = 10.dp, end = 10.dp, bottom = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The brand line is marked as a heading for accessibility services.
        Text(
            text = "W.Y.",
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    top = 25.dp,
                    bottom = 12.dp
                )
                .semantics { heading() },
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        // Rows follow the declaration order of Destination.entries, and only the entry equal to
        // tab is highlighted. The AI destination keeps the fixed label "AI" in every language,
        // while the other labels are localized.
        Destination.entries.forEach { destination ->
            val selected = destination == tab
            // The test tag comes from the enum name, so a destination named AI gets "tab-ai".
            // Clicking only reports the destination through onTab, and the highlight moves only
            // when the caller passes the new tab back in.
            TabletSidebarRow(
                label = if (destination == Destination.AI) "AI" else destination.label.inLanguage(language),
                icon = destination.glyph.icon,
                selected = selected,
                role = Role.Tab,
                tag = "tab-${destination.name.lowercase()}",
                onClick = { onTab(destination) }
            )
        }
        // Pull Settings to the rail bottom; the explicit minimum keeps a 12 dp separation when the rail scrolls.
        Spacer(Modifier.weight(1f).heightIn(min = 12.dp))
        // Settings is given Role.Button and selected = false, so it is never highlighted and never
        // reports a selection state.
        TabletSidebarRow(
            label = UiText.SETTINGS.inLanguage(language),
            icon = Icons.Filled.Settings,
            selected = false,
            role = Role.Button,
            tag = "pad-sidebar-settings",
            onClick = onSettings
        )
    }
}

/**
 * Draws one rail row as a rounded, clickable strip at least 48 dp tall, with background, tint and
 * font weight taken from selected.
 */
@Composable
private fun TabletSidebarRow(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    role: Role,
    tag: String,
    onClick: () -> Unit
) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 48.dp)
        .clip(RoundedCornerShape(10.dp))
        .background(
            if (selected) {
                // The clip comes before this background so the highlight has rounded corners, and
                // clickable also follows the clip. Padding is applied last so the touch target
                // includes the padded area.
                MaterialTheme.colorScheme.primaryContainer
            } else {
                Color.Transparent
            }
        )
        .testTag(tag)
        .semantics {
            // Only tab rows publish a selected state to accessibility services, so Settings is
            // never announced as selected or unselected.
            if (role == Role.Tab) {
                this.selected = selected
            }
        }
        .clickable(role = role, onClick = onClick)
        .padding(
            horizontal = 12.dp,
            vertical = 8.dp
        ),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically
) {
    // Icon and label share the selection-dependent tint.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(22.dp),
        tint = if (selected) {
            // The contentDescription is null because the Text beside the icon already names the
            // row.
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    )
    Text(
        text = label,
        color = if (selected) {
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurface
        },
        fontWeight = if (selected) {
            // The heavier weight on the selected row adds to the container colour, so the current
            // tab does not rely on colour alone.
            FontWeight.SemiBold
        } else {
            FontWeight.Medium
        },
        style = MaterialTheme.typography.bodyMedium
    )
}

/** Toggles focus reading mode. */
@Composable
internal fun TabletFocusButton(
    focused: Boolean,
    language: String,
    onClick: () -> Unit
) {
    // The label names the action the next click performs, and it is used only as the icon's
    // content description.
    val label = if (focused) {
        localized(
            language,
            "退出专注阅读",
            "Exit focus reading",
            "集中読書を終了",
            "집중 읽기 종료",
            "ออกจากโหมดอ่านแบบมีสมาธิ",
            "Thoát chế độ đọc tập trung",
            "Keluar dari mode baca fokus"
        )
    } else {
        localized(
            language,
            "专注阅读",
            "Focus reading",
            "集中読書",
            "집중 읽기",
            "อ่านแบบมีสมาธิ",
            "Đọc tập trung",
            "Baca fokus"
        )
    }
    // The button holds no focus state of its own, so the caller must flip focused in onClick to
    // swap the icon and its description.
    IconButton(
        onClick = onClick,
        modifier = Modifier.testTag("pad-reader-focus")
    ) {
        Icon(
            imageVector = if (focused) ReaderGlyph.ExitFocus.icon else ReaderGlyph.Focus.icon,
            contentDescription = label
        )
    }
}

/**
 * Reads playing and label from the narration control and calls its toggle on click, so the icon
 * and its description follow whatever state that control reports at recomposition.
 */
@Composable
internal fun TabletNarrationButton(narration: PadNarrationControl) = IconButton(
    onClick = narration::toggle,
    modifier = Modifier.testTag("pad-narration-toggle")
) {
    Icon(
        imageVector = if (narration.playing) {
            // Pause is shown while narration plays and Speak otherwise, so the icon shows the
            // action the next click performs.
            ReaderGlyph.Pause.icon
        } else {
            ReaderGlyph.Speak.icon
        },
        contentDescription = narration.label
    )
}
