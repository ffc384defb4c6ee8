/*
 * Holds a ready-made composable lambda that renders a snapshot notification row filled with sample
 * values, including a message icon resource.
 */
package com.dortedex.compose.rows

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dortedex.acs.R

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$SnapshotNotificationRowKt` {
    /**
     * Every argument is positional, so this order must match SnapshotNotificationRow's parameters.
     * The long message shows how text beyond two lines lays out.
     */
    val `lambda-1`: @Composable () -> Unit = {
        SnapshotNotificationRow(
            Modifier,
            null,
            "Device name",
            R.drawable.ic_message,
            "Call answered on other device",
            "10:45",
            "A very very long text message with more words than needed to tell that this will be longer than two lines of text on a regular phone. Another sentence to complete the trick and reach the target of 255 characters which is the limit for some notifications!!",
            false,
            "No recording",
            { }
        )
    }
}
