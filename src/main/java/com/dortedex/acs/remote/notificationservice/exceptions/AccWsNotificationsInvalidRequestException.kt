package com.dortedex.acs.remote.notificationservice.exceptions

/**
 * An [Exception] signifying the server was unable to process the request.
 * @property message A [String] describing the error that occurred while processing the request.
 */
class AccWsNotificationsInvalidRequestException(message: String) : AccWsNotificationsException(message)
