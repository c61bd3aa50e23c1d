/*
 * Holds private reading-theme values: a light and a dark Material 3 color scheme and a typography
 * set. Both schemes override the same sixteen color roles, so switching between them changes every
 * listed role together, while any unlisted role comes from the matching library default. The
 * typography overrides five text styles with explicit sizes, line heights and, for some of them,
 * weights. All three are top-level vals, built once and then shared by any code in this file that
 * reads them.
 */
package com.brabenor.reading

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Color roles not listed here keep the lightColorScheme defaults.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFF111111),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F3FE),
    onPrimaryContainer = Color(0xFF172331),
    secondaryContainer = Color(0xFFF0F0F1),
    onSecondaryContainer = Color(0xFF222222),
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF0D0D0D),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF0D0D0D),
    surfaceVariant = Color(0xFFF6F6F7),
    onSurfaceVariant = Color(0xFF65656A),
    outline = Color(0xFF737378),
    outlineVariant = Color(0xFFE3E3E5),
    surfaceContainer = Color(0xFFF3F3F4),
    surfaceContainerHigh = Color(0xFFE9E9EA),
)

/**
 * Color roles not listed here keep the darkColorScheme defaults.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFF5F5F5),
    onPrimary = Color(0xFF18191A),
    primaryContainer = Color(0xFF263748),
    onPrimaryContainer = Color(0xFFE3EDFC),
    secondaryContainer = Color(0xFF2E2F32),
    onSecondaryContainer = Color(0xFFF5F5F5),
    background = Color(0xFF1F2022),
    onBackground = Color(0xFFF5F5F5),
    surface = Color(0xFF1F2022),
    onSurface = Color(0xFFF5F5F5),
    surfaceVariant = Color(0xFF313334),
    onSurfaceVariant = Color(0xFFB6B7BA),
    outline = Color(0xFFA1A2A6),
    outlineVariant = Color(0xFF414145),
    surfaceContainer = Color(0xFF2E2F32),
    surfaceContainerHigh = Color(0xFF37383B),
)

/**
 * Styles not set here keep the Material 3 defaults. The body line height is roomy for reading:
 * 28.sp over 17.sp is about 1.65 times the font size.
 */
private val ReadingTypography: Typography = Typography(
    headlineMedium = TextStyle(fontSize = 29.sp, lineHeight = 38.sp, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(fontSize = 22.sp, lineHeight = 30.sp, fontWeight = FontWeight.Medium),
    bodyLarge = TextStyle(fontSize = 17.sp, lineHeight = 28.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 22.sp),
    labelMedium = TextStyle(
        fontSize = 12.sp,
        lineHeight = 16.sp,
        letterSpacing = 0.5.sp,
        fontWeight = FontWeight.Medium
    ),
)

/**
 * Kept as a density-independent Dp, so it turns into pixels only when read in a layout or draw
 * scope; at density 2 it becomes 12px.
 */
private val MusicDockGap: Dp = 6.dp
