/*
 * A subtype of AcsNoContactException, so handlers for no-contact errors also catch it;
 * MESSAGE_IDENTIFIER holds matching text.
 */
package com.dortedex.acs.acsapi.error

class UnexpectedEndOfStreamException(message: String, originalException: Throwable? = null) : AcsNoContactException(message, originalException) {
    companion object {
        const val MESSAGE_IDENTIFIER = "unexpected end of stream on"
    }
}
