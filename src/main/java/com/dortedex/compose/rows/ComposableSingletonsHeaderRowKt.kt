/*
 * Holds a ready-made composable lambda that renders a header row with a sample date label.
 */
package com.dortedex.compose.rows

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$HeaderRowKt` {
    val `lambda-1`: @Composable () -> Unit = {
        HeaderRow(Modifier, "Monday 08 Dec")
    }
}
