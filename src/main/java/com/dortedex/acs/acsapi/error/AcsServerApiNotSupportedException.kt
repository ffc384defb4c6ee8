/*
 * An AcsException offering the same three constructor forms as its parent.
 */
package com.dortedex.acs.acsapi.error

class AcsServerApiNotSupportedException : AcsException {
    constructor(message: String?) : super(message)
    constructor(message: String?, originalException: Throwable?) : super(message, originalException)
    constructor(originalException: Throwable?) : super(originalException)
}
