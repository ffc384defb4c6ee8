package com.dortedex.lib.ui.compose

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Represents a Floating Action Button (FAB) menu item configuration.
 *
 * @property id A string identifier for this button item. Used for differentiating buttons when a
 * button callback triggers.
 * @property icon A vector drawable icon to be used for the button.
 * @property label The text label to display next to the button.
 */
data class FABButtonItem(
    val id: String,
    val icon: ImageVector,
    val label: String
)
