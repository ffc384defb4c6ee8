package com.dortedex.acs.remote.notificationservice.exceptions

/**
 * An [Exception] signifying the user is trying to subscribe to events without appropriate rights.
 * @param message the message to associate with this exception
 */
class AccWSNotificationsUnauthorizedException(message: String?) : AccWsNotificationsException(message)
