/*
 * Describes a failed request; errorCode stays 0 when there is no HTTP status.
 */
package com.dortedex.lib.remoteaccess.accws

data class AccWsErrorData(
    val errorCode: Int = 0,
    val errorType: ErrorType,
    val host: String,
)
