/*
 * A notification list row with the event's snapshot on the left (or a label when there is no
 * recording), and beside it the device name, an icon with the title, the time and the message
 * (at most two lines). The whole row is clickable.
 */
package com.dortedex.compose.rows

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun SnapshotNotificationRow(
    modifier: Modifier = Modifier,
    snapshot: ImageBitmap?,
    deviceName: String,
    @DrawableRes icon: Int,
    title: String,
    time: String,
    message: String,
    hasRecording: Boolean,
    noRecordingText: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding here too, so the margins also respond to taps. The thumbnail
    // box and the text column are 12 dp apart.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The box has a fixed size of 96 by 54 dp, a 16:9 shape, so the text column starts at the
        // same place in every row. The surfaceVariant background fills the slot when no image is
        // drawn.
        Box(
            modifier = Modifier
                .size(width = 96.dp, height = 54.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // There are three cases. If there is a snapshot, the image is shown. If there is no
            // snapshot and no recording, the label is shown. If there is no snapshot but
            // hasRecording is true, only the empty background shows. A present snapshot always
            // wins, even when hasRecording is false.
            if (snapshot != null) {
                // Crop scales the bitmap to cover its bounds and cuts off the overflow instead of
                // leaving bars. The device name serves as its description for screen readers.
                Image(
                    bitmap = snapshot,
                    contentDescription = deviceName,
                    contentScale = ContentScale.Crop,
                )
            } else if (!hasRecording) {
                Text(
                    text = noRecordingText,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // weight(1f) gives the text column all the width left after the 96 dp box and the 12 dp
        // gap.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted device name takes the space the time does not need, which pins the
                // time to the right end of this line.
                Text(
                    text = deviceName,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(text = time, style = MaterialTheme.typography.bodySmall)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative, because the title beside it carries the meaning. Padding
                // applied after size sits inside the 16 dp slot, so the icon draws in 12 dp with a
                // 4 dp gap before the title.
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .padding(end = 4.dp),
                )
                // The title has no line limit, so a long title wraps onto more lines.
                Text(text = title, style = MaterialTheme.typography.bodyLarge)
            }
            // The message is capped at two lines, and any cut text ends in an ellipsis, so rows
            // stay close in height.
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
