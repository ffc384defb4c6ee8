/*
 * Composable extension that returns the string as annotated text with a trailing dot in the
 * theme's primary color, sized relative to the surrounding text.
 */
package com.dortedex.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

/** Font size of the appended dot, in em. */
private const val DOT_PROPORTION_SIZE = 1.25f

/** Appends a dot styled with the theme's primary color. */
@Composable
fun String.addAxisDot(): AnnotatedString = buildAnnotatedString {
    // Inside the builder, plain this is the builder, so the label reaches the string.
    append(this@addAxisDot)
    // Only the dot gets this span, so it renders 1.25 times the inherited font size.
    withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary, fontSize = DOT_PROPORTION_SIZE.em)) {
        append(".")
    }
}
