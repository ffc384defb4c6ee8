package com.dortedex.acs.acsapi.error

/**
 * Exception to indicate that the server version is too low.
 */
class ServerVersionException : Exception() {
    /**
     * The message is fixed, and the class takes no message or cause.
     */
    override val message: String
        get() = "Server version too low"
}
