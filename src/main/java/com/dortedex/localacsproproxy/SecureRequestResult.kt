/*
 * Models every outcome of a secure request as a sealed set, so a `when` can cover success,
 * fingerprint mismatch, HTTP and network errors, and non-HTTPS requests.
 */
package com.dortedex.localacsproproxy

import okhttp3.Response

sealed interface SecureRequestResult {
    data class Success(val response: Response) : SecureRequestResult

    data object FingerprintMismatch : SecureRequestResult

    data class HttpError(val code: Int, val message: String, val body: String) : SecureRequestResult

    data class NetworkError(val error: Exception) : SecureRequestResult

    data object NonHttpsRequest : SecureRequestResult
}
