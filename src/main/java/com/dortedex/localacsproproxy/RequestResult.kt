/*
 * Outcomes of one proxied request; the three data classes carry the HTTP status code or the
 * exception behind the failure.
 */
package com.dortedex.localacsproproxy

sealed interface RequestResult {
    data object Success : RequestResult

    data object AuthenticationFailed : RequestResult

    data object FingerprintMismatch : RequestResult

    data object ValidationFailed : RequestResult

    data class HttpError(
        val code: Int,
    ) : RequestResult

    data class NetworkError(
        val error: Exception,
    ) : RequestResult

    data class InternalError(
        val error: Exception,
    ) : RequestResult
}
