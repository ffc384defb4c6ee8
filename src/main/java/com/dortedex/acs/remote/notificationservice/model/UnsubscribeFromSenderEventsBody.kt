/*
 * Holds a consumer token, application type and event-type list in private properties.
 */
package com.dortedex.acs.remote.notificationservice.model

internal data class UnsubscribeFromSenderEventsBody(
    private val consumerToken: String,
    private val applicationType: String,
    private val eventTypes: List<String>,
)
