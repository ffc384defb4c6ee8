/*
 * Assigns notification UI roles their colors, some as fixed ARGB values and some reused from
 * AxisColor grays.
 */
package com.dortedex.acs.ui.theme

import androidx.compose.ui.graphics.Color

object AppColor {
    val SnapshotNotificationBackground = Color(0xFF1F1F1F)
    /**
     * Alpha 0x4C is 76/255, about 30% opacity, over black.
     */
    val SnapshotNotificationBackplate = Color(0x4C000000)  // dim backdrop behind the card
    val SnapshotNotificationSubtitle = AxisColor.Gray5
    val SnapshotNotificationBody = AxisColor.Gray5
    val SnapshotNotificationError = AxisColor.Gray4
    val SystemNotificationText = Color(0xFFD8D8D8)
    /**
     * Alpha 0x99 is 153/255, about 60% opacity.
     */
    val SystemNotificationTime = Color(0x99FAFAFA)
}
