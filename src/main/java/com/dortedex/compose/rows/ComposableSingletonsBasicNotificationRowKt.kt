/*
 * Holds a ready-made composable lambda that renders a basic notification row with a sample title
 * and time.
 */
package com.dortedex.compose.rows

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$BasicNotificationRowKt` {
    val `lambda-1`: @Composable () -> Unit = {
        BasicNotificationRow(Modifier, "Title", "10:45", {})
    }
}
