/*
 * Edits a schedule's time periods: an optional header, one card a period (or a message while there
 * is none) and a button that adds a period. The periods are the view models that the caller holds.
 */
package com.dortedex.compose.schedule

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortedex.schedule.TimePeriodViewModel

/**
 * The editor keeps no state of its own. The caller owns the list and performs the additions and
 * removals through the two callbacks.
 */
@Composable
fun TimePeriodsListEditor(
    timePeriodViewModels: List<TimePeriodViewModel>,
    texts: TimePeriodsListTexts,
    onAddPeriod: () -> Unit,
    onRemovePeriod: (index: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The header is drawn only when the texts provide one.
        texts.header?.let {
            Text(
                text = it,
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // While the list is empty, this message stands in for the cards, and the add button still
        // follows it.
        if (timePeriodViewModels.isEmpty()) {
            EmptyListMessage(texts.emptyListTitle, texts.emptyListMessage)
        }
        // Each card's remove callback reports the position the card had when it was composed.
        // After the caller removes an entry, the list recomposes and the later cards get their new
        // positions.
        timePeriodViewModels.forEachIndexed { index, timePeriodViewModel ->
            TimePeriodCard(timePeriodViewModel, texts, onRemove = { onRemovePeriod(index) })
        }
        // The add button is always last, whether or not the list is empty.
        AddPeriodButton(texts.addPeriodButton, onAddPeriod)
    }
}

@Composable
private fun EmptyListMessage(title: String, message: String) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = title, style = MaterialTheme.typography.titleMedium)
        Text(text = message, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun AddPeriodButton(label: String, onClick: () -> Unit) {
    // The icon is decorative, and the label follows it 8 dp away.
    OutlinedButton(onClick = onClick, modifier = Modifier.padding(16.dp)) {
        Icon(Icons.Filled.Add, contentDescription = null)
        Text(text = label, modifier = Modifier.padding(start = 8.dp))
    }
}
