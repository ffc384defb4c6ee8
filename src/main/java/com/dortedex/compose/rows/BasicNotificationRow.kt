/*
 * A notification list row with a title and the time it arrived; the whole row is clickable.
 */
package com.dortedex.compose.rows

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BasicNotificationRow(
    modifier: Modifier = Modifier,
    title: String,
    time: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the ripple and touch target cover the 16 dp and 12 dp
    // margins as well. Swapping the two would leave those margins dead to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted title is measured after the time, so it takes all the width the time
        // leaves. This keeps the time at the right edge, and a long title wraps instead of
        // squeezing the time.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = time,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
