/*
 * Navigation target given by a graph id, with optional directions or a destination id.
 */
package com.dortedex.acs.navigation

import androidx.navigation.NavDirections

data class NavigationEntity(
    val graphId: Int,
    val direction: NavDirections? = null,
    val destination: Int? = null
)
