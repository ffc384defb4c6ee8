/*
 * Caps a composable's width at an Accessibility limit and then fills up to that cap, which only
 * works with widthIn before fillMaxWidth. For text, a 900dp-wide parent gives 600dp, and a 360dp
 * parent gives the full 360dp.
 */
@file:JvmName("AccessibilityKt")

package com.dortedex.lib.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Modifier

/** Ensures that this [Modifier] is constrained to a width not greater than [Accessibility.textMaxWidth]. */
fun Modifier.accessibleMaxTextWidth(): Modifier {
    return this.widthIn(
        max = Accessibility.textMaxWidth
    ).fillMaxWidth()
}

/** Ensures that this [Modifier] is constrained to a width not greater than [Accessibility.buttonMaxWidth]. */
fun Modifier.accessibleMaxButtonWidth(): Modifier {
    return this.widthIn(
        max = Accessibility.buttonMaxWidth
    ).fillMaxWidth()
}

/** Ensures that this [Modifier] is constrained to a width not greater than [Accessibility.editTextMaxWidth]. */
fun Modifier.accessibleMaxEditTextWidth(): Modifier {
    return this.widthIn(
        max = Accessibility.editTextMaxWidth
    ).fillMaxWidth()
}
