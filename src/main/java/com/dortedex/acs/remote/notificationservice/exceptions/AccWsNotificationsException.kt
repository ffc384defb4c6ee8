package com.dortedex.acs.remote.notificationservice.exceptions

/**
 * A base class for AccWSNotifications Exceptions.
 * */
open class AccWsNotificationsException(
    message: String? = null,
    throwable: Throwable? = null,
) : Exception(message, throwable)
