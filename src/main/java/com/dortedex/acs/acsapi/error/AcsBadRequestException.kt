package com.dortedex.acs.acsapi.error

/**
 * Originates from when we give ACS an invalid request.
 * It also includes ActionNotSupportedException.
 */
open class AcsBadRequestException @JvmOverloads constructor(message: String, originalException: Throwable? = null) : AcsException(message, originalException) {
    /**
     * Exception type names. Per the class comment, ActionNotSupportedException is also reported
     * through this class.
     */
    companion object {
        const val UNAUTHORIZED_EXCEPTION_TYPE = "UnauthorizedException"
        const val COMMUNICATION_EXCEPTION_TYPE = "CommunicationException"
        const val API_EXCEPTION_TYPE = "ApiException"
        const val CONCURRENCY_EXCEPTION_TYPE = "ConcurrencyException"
        const val ACTION_NOT_SUPPORTED_TYPE = "ActionNotSupportedException"
    }
}
