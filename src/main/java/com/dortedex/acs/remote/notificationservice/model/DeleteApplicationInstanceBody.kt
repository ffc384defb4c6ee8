/*
 * Holds one consumer token in a private property that other code cannot read directly.
 */
package com.dortedex.acs.remote.notificationservice.model

internal data class DeleteApplicationInstanceBody(private val consumerToken: String)
