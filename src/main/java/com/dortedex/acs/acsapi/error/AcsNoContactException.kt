/*
 * Connectivity failure; the cause-only constructor uses the cause's toString as its message.
 */
package com.dortedex.acs.acsapi.error

/**
 * Indicates some kind of connectivity issues.
 */
open class AcsNoContactException @JvmOverloads constructor(message: String, originalException: Throwable? = null) : AcsException(message, originalException) {
    constructor(originalException: Throwable) : this(originalException.toString(), originalException)

    companion object {
        const val SSL_EXCEPTION_MESSAGE = "SSLException"
    }
}
