/*
 * Narrows the bad-request error to the too-many-active-requests case and exposes that case's
 * message text as a constant.
 */
package com.dortedex.acs.acsapi.error

/**
 * Thrown when more requests are active than allowed.
 * Subclass of [AcsBadRequestException].
 */
class TooManyRequestsException(
    message: String,
    throwable: Throwable? = null,
) : AcsBadRequestException(message, throwable) {
    companion object {
        const val MESSAGE_IDENTIFIER = "Too many active requests"
    }
}
