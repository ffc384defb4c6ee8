/*
 * One time period of a schedule: its start and end (each picked in a dialog; an end of 00:00 is the
 * end of the day), the days of the week it holds, and what makes it invalid.
 */
package com.dortedex.compose.schedule

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dortedex.schedule.TimePeriod
import com.dortedex.schedule.TimePeriodViewModel
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

/**
 * The opt-in is needed for FlowRow, which wraps the seven day chips onto more lines when the card
 * is narrow.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TimePeriodCard(
    timePeriodViewModel: TimePeriodViewModel,
    texts: TimePeriodsListTexts,
    onRemove: () -> Unit,
) {
    // Collected so that the view model's period follows the edits while the card is shown.
    val timePeriod by timePeriodViewModel.timePeriod.collectAsStateWithLifecycle()
    // This holds three states. null means no dialog is open, true means the start picker is open,
    // and false means the end picker is open. remember keeps it across recompositions.
    var pickingStart by remember { mutableStateOf<Boolean?>(null) }

    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = texts.cardTitle, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                IconButton(onClick = onRemove) { Icon(Icons.Filled.Delete, contentDescription = null) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
                // The start is shown as zero-padded hours and minutes, for example
                // 9·MILLIS_IN_HOUR + 30·MILLIS_IN_MINUTE shows as "09:30". Tapping the field opens
                // the start picker.
                TimeField(texts.cardStartLabel, timePeriod.startMs.timeOfDay()) { pickingStart = true }
                // An end of 0 is shown as the end-of-day label rather than "00:00", because a
                // period ending at midnight ends with the day.
                TimeField(
                    texts.cardEndLabel,
                    if (timePeriod.endMs == 0L) texts.cardEndOfDayLabel else timePeriod.endMs.timeOfDay()
                ) { pickingStart = false }
            }
            // The rule for an invalid time lives in the view model. The card only shows the error
            // text under the times when the view model reports it.
            if (timePeriodViewModel.isInvalidTime) ErrorText(texts.cardInvalidTime)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // There is one chip per DayOfWeek entry, in enum order from Monday to Sunday,
                // labelled with the short name in the default locale. A tap goes to the view
                // model, and the selection is read back from the collected period.
                DayOfWeek.entries.forEach { day ->
                    FilterChip(
                        selected = day in timePeriod.days,
                        onClick = { timePeriodViewModel.toggleDay(day) },
                        label = { Text(day.getDisplayName(TextStyle.SHORT, Locale.getDefault())) },
                    )
                }
            }
            // This error appears below the chips only while the view model reports the chosen days
            // as invalid.
            if (timePeriodViewModel.isInvalidDays) ErrorText(texts.cardInvalidDays)
        }
    }

    // The dialog is composed only while a picker is chosen. Confirming stores the time through the
    // matching setter and then clears the choice, while dismissing only clears it. Either way, the
    // dialog leaves composition.
    pickingStart?.let { start ->
        DialogTimePicker(
            title = if (start) texts.pickerStartTitle else texts.pickerEndTitle,
            initialMs = if (start) timePeriod.startMs else timePeriod.endMs,
            texts = texts,
            onConfirm = {
                if (start) timePeriodViewModel.setStartTime(it) else timePeriodViewModel.setEndTime(it)
                pickingStart = null
            },
            onDismiss = { pickingStart = null },
        )
    }
}

/**
 * The label sits above the value, and the whole column is one tap target.
 */
@Composable
private fun TimeField(label: String, value: String, onClick: () -> Unit) {
    Column(modifier = Modifier.clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(text = label, style = MaterialTheme.typography.labelMedium)
        Text(text = value, style = MaterialTheme.typography.titleLarge)
    }
}

@Composable
private fun ErrorText(text: String) {
    Text(text = text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}

/** Picks a time of day, in 24-hour form; [onConfirm] gets it as milliseconds since midnight. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogTimePicker(
    title: String,
    initialMs: Long,
    texts: TimePeriodsListTexts,
    onConfirm: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial value is split into hours and minutes, for example 9·MILLIS_IN_HOUR +
    // 30·MILLIS_IN_MINUTE opens at 09:30, and an end of 0 opens at 00:00. The state is remembered
    // only while the dialog stays composed, so each opening starts from the current period.
    val state = rememberTimePickerState(
        initialHour = (initialMs / TimePeriod.MILLIS_IN_HOUR).toInt(),
        initialMinute = (initialMs % TimePeriod.MILLIS_IN_HOUR / TimePeriod.MILLIS_IN_MINUTE).toInt(),
        is24Hour = true,
    )
    // Confirming rebuilds the milliseconds, so 23:45 gives 23·MILLIS_IN_HOUR +
    // 45·MILLIS_IN_MINUTE. Picking 00:00 gives 0, which the card then shows as the end of the day.
    // Tapping outside calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { TimeInput(state = state) },
        confirmButton = {
            TextButton(onClick = {
                onConfirm(state.hour * TimePeriod.MILLIS_IN_HOUR + state.minute * TimePeriod.MILLIS_IN_MINUTE)
            }) { Text(texts.okButton) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(texts.cancelButton) } },
    )
}

/**
 * Anything below a minute is dropped. Hours are not wrapped at 24, so a value of a full day or
 * more would print an hour above 23.
 */
private fun Long.timeOfDay(): String =
    "%02d:%02d".format(this / TimePeriod.MILLIS_IN_HOUR, this % TimePeriod.MILLIS_IN_HOUR / TimePeriod.MILLIS_IN_MINUTE)
