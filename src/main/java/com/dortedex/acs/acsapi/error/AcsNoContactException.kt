package com.dortedex.acs.acsapi.error

/**
 * Indicates some kind of connectivity issues.
 */
open class AcsNoContactException(message: String, originalException: Throwable? = null) : AcsException(message, originalException) {
    /**
     * UnexpectedEndOfStreamException extends this class, so catching this also catches that.
     */
    companion object {
        const val SSL_EXCEPTION_MESSAGE = "SSLException"
    }
}
