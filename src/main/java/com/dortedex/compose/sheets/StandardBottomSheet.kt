/*
 * Shows caller content in a modal bottom sheet with rounded top corners and a column layout.
 * Callers may pass their own sheet state to show or hide the sheet; back presses hide it through
 * that same state, and the sheet's own dismiss requests go to onDismiss.
 */
package com.dortedex.compose.sheets

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StandardBottomSheet(
    modalSheetState: SheetState = rememberModalBottomSheetState(true),
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // hide() is a suspending animation, so back presses need a scope tied to this composition to
    // launch it.
    val coroutineScope = rememberCoroutineScope()

    // Enabled only while the sheet is visible, so a hidden sheet does not take back presses meant
    // for the screen behind it.
    BackHandler(
        enabled = modalSheetState.isVisible,
        onBack = { coroutineScope.launch { modalSheetState.hide() } }
    )

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = modalSheetState,
        shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
            // A fixed 48dp gap after the content keeps the last item clear of the sheet's bottom
            // edge.
            Spacer(modifier = Modifier.height(48.dp))
        }
    }
}
