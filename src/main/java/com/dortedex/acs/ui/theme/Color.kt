/*
 * Defines the app's fixed colors as top-level constants: a light and a dark set of named roles,
 * blue and green accent families, and a terminal-action pair. Each value is a Compose Color built
 * from a 32-bit ARGB literal, so the leading FF makes every hex color here fully opaque. Two
 * composable helpers choose between the terminal-action light and dark values from the system
 * dark-mode setting, so they can only be called during composition.
 */
package com.dortedex.acs.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Light set, where each "on" value is the content color for the role it is named after, such as
 * onPrimaryLight drawn over primaryLight; inversePrimaryLight repeats primaryDark (0xFFFFCC33).
 */
val primaryLight = Color(0xFFEFAB01)
val onPrimaryLight = Color(0xFF000000)
val primaryContainerLight = Color(0xFFFFE79B)
val onPrimaryContainerLight = Color(0xFF141414)
val secondaryLight = Color(0xFFD69600)
val onSecondaryLight = Color(0xFFFAFAFA)
val secondaryContainerLight = Color(0xFFFFEEBA)
val onSecondaryContainerLight = Color(0xFF141414)
val tertiaryLight = Color(0xFF757575)
val onTertiaryLight = Color(0xFFFFFFFF)
val tertiaryContainerLight = Color(0xFFD6D6D6)
val onTertiaryContainerLight = Color(0xFF141414)
val errorLight = Color(0xFFD13438)
val onErrorLight = Color(0xFFFFFFFF)
val errorContainerLight = Color(0xFFFFDAD6)
val onErrorContainerLight = Color(0xFF410002)
val backgroundLight = Color(0xFFFFFFFF)
val onBackgroundLight = Color(0xFF141414)
val surfaceLight = Color(0xFFFAFAFA)
val onSurfaceLight = Color(0xFF141414)
val surfaceVariantLight = Color(0xFFDBE4E6)
val onSurfaceVariantLight = Color(0xFF4D4D4D)
val outlineLight = Color(0xFF757575)
val outlineVariantLight = Color(0xFFCCCCCC)
val scrimLight = Color(0xFF000000)
val inverseSurfaceLight = Color(0xFF242424)
val inverseOnSurfaceLight = Color(0xFFE0E0E0)
val inversePrimaryLight = Color(0xFFFFCC33)
val surfaceDimLight = Color(0xFFDBDBDB)
val surfaceBrightLight = Color(0xFFFFFFFF)
val surfaceContainerLowestLight = Color(0xFFFFFFFF)
val surfaceContainerLowLight = Color(0xFFF5F5F5)
val surfaceContainerLight = Color(0xFFF0F0F0)
val surfaceContainerHighLight = Color(0xFFEBEBEB)
val surfaceContainerHighestLight = Color(0xFFE5E5E5)

/**
 * Dark set, matching the light names one for one; secondaryDark and inversePrimaryDark both reuse
 * primaryLight's 0xFFEFAB01, so editing one of these values alone breaks that link.
 */
val primaryDark = Color(0xFFFFCC33)
val onPrimaryDark = Color(0xFF000000)
val primaryContainerDark = Color(0xFFDFA001)
val onPrimaryContainerDark = Color(0xFF000000)
val secondaryDark = Color(0xFFEFAB01)
val onSecondaryDark = Color(0xFFFAFAFA)
val secondaryContainerDark = Color(0xFFFFDC70)
val onSecondaryContainerDark = Color(0xFF000000)
val tertiaryDark = Color(0xFFEBEBEB)
val onTertiaryDark = Color(0xFF333333)
val tertiaryContainerDark = Color(0xFF4D4D4D)
val onTertiaryContainerDark = Color(0xFFE0E0E0)
val errorDark = Color(0xFFFFB4AB)
val onErrorDark = Color(0xFF690005)
val errorContainerDark = Color(0xFF93000A)
val onErrorContainerDark = Color(0xFFFFDAD6)
val backgroundDark = Color(0xFF000000)
val onBackgroundDark = Color(0xFFFAFAFA)
val surfaceDark = Color(0xFF050505)
val onSurfaceDark = Color(0xFFFAFAFA)
val surfaceVariantDark = Color(0xFF2C2A28)
val onSurfaceVariantDark = Color(0xFFB2B2B2)
val outlineDark = Color(0xFF757575)
val outlineVariantDark = Color(0xFF333333)
val scrimDark = Color(0xFF000000)
val inverseSurfaceDark = Color(0xFFF0F0F0)
val inverseOnSurfaceDark = Color(0xFF141414)
val inversePrimaryDark = Color(0xFFEFAB01)
val surfaceDimDark = Color(0xFF000000)
val surfaceBrightDark = Color(0xFF424242)
val surfaceContainerLowestDark = Color(0xFF000000)
val surfaceContainerLowDark = Color(0xFF141414)
val surfaceContainerDark = Color(0xFF1F1F1F)
val surfaceContainerHighDark = Color(0xFF242424)
val surfaceContainerHighestDark = Color(0xFF2E2E2E)

/**
 * Accent colors kept out of the light and dark role sets, four per theme (color, on-color,
 * container, on-container), matching the fields of ColorFamily.
 */
val blueLight = Color(0xFF028FCC)
val onBlueLight = Color(0xFFFFFFFF)
val blueContainerLight = Color(0xFF29AAEC)
val onBlueContainerLight = Color(0xFF000000)
val blueDark = Color(0xFF0ABAFF)
val onBlueDark = Color(0xFF000000)
val blueContainerDark = Color(0xFF007CB1)
val onBlueContainerDark = Color(0xFFFFFFFF)
val greenLight = Color(0xFF107C10)
val onGreenLight = Color(0xFFFFFFFF)
val greenContainerLight = Color(0xFF9FD89F)
val onGreenContainerLight = Color(0xFF000000)
val greenDark = Color(0xFF54B054)
val onGreenDark = Color(0xFF000000)
val greenContainerDark = Color(0xFF359B35)
val onGreenContainerDark = Color(0xFFFFFFFF)

/**
 * Terminal-action pair; OnTerminalActionLight uses the library constant Color.White instead of a
 * hex literal.
 */
val TerminalActionDark = Color(0xFF3B1917)
val TerminalActionLight = Color(0xFFFF3130)
val OnTerminalActionDark = Color(0xFFF65B64)
val OnTerminalActionLight = Color.White

@Composable
fun terminalActionColor(): Color {
    // The result depends only on the device dark-mode setting, since the function takes no
    // arguments and reads only isSystemInDarkTheme.
    return if (isSystemInDarkTheme()) TerminalActionDark else TerminalActionLight
}

@Composable
fun onTerminalActionColor(): Color {
    // Uses the same switch as terminalActionColor, so under either setting the content color comes
    // from the same theme as the action color.
    return if (isSystemInDarkTheme()) OnTerminalActionDark else OnTerminalActionLight
}
