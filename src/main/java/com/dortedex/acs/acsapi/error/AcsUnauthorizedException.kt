/*
 * AcsException with a required message and a cause defaulting to null.
 */
package com.dortedex.acs.acsapi.error

class AcsUnauthorizedException @JvmOverloads constructor(message: String,
                               originalException: Throwable? = null) :
        AcsException(message, originalException)
