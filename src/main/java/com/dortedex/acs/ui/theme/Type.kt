package com.dortedex.acs.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.dortedex.acs.R

/** The app's display font (res/font/lubalin). */
val lubalin = FontFamily(Font(R.font.lubalin))

val AppTypography = Typography()

/**
 * Extra top padding, in sp of this style, that lines text set in [lubalin] up with text set in
 * the default font: lubalin's glyphs sit higher in their line box.
 */
fun TextStyle.lubalinTopPadding(): Float = fontSize.value * 0.15f
