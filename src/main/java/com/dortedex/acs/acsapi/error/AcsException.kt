package com.dortedex.acs.acsapi.error

/**
 * Wrapper exception for the different ACS communication exceptions.
 */
open class AcsException : Exception {
    /**
     * These mirror Exception's constructors. Message and cause may both be null.
     */
    constructor(message: String?) : super(message)
    constructor(message: String?, originalException: Throwable?) : super(message, originalException)
    constructor(originalException: Throwable?) :  super(originalException)
}
