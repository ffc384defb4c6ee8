package com.dortedex.acs.remote.notificationservice.exceptions

/**
 * An exception signifying that the server could not be contacted for the required operation.
 * It's also possible that the server is reachable, but the server is down or not functional.
 * */
class AccWsNotificationsNoContactException(
    throwable: Throwable,
) : AccWsNotificationsException(throwable = throwable)
