/*
 * Represents a cancelled request as an AcsException, optionally carrying the underlying cause.
 */
package com.dortedex.acs.acsapi.error

class AcsRequestCancelledException(message: String, throwable: Throwable? = null) :
    AcsException(message, throwable)
