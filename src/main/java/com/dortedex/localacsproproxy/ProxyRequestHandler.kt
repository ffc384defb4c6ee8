/*
 * Handles one proxied connection from start to finish. It reads and checks the request head from
 * the socket, then looks up credentials for the target's address, port and id. It forwards the
 * request over HTTPS, pinned to the given fingerprint, and either streams the upstream response
 * back or writes an error reply. Every outcome, thrown exceptions included, becomes a
 * RequestResult after the matching reply has gone to the socket.
 */
package com.dortedex.localacsproproxy

import com.dortedex.lib.log.AxisLog
import com.dortedex.localacsproproxy.LocalHttpsProxyQueryReader.ValidatedHeaderInformation
import com.dortedex.localauthenticator.AuthState
import com.dortedex.localauthenticator.AuthenticationTarget
import com.dortedex.localauthenticator.LocalAuthenticator
import java.io.IOException
import java.net.Socket

class ProxyRequestHandler(
    private val localAuthenticator: LocalAuthenticator,
    private val urlBuilder: TargetUrlBuilder,
    private val secureClient: SecureHttpClient,
    private val streamingHandler: StreamingResponseHandler,
    private val errorHandler: ProxyErrorHandler,
) {
    suspend fun handleRequest(
        socket: Socket,
        requestId: Long,
    ): RequestResult {
        AxisLog.v("Handling request $requestId")

        return try {
            // When validateRequest returns null it has already sent the reply, so this line only
            // maps it to ValidationFailed. An IOException while reading ends here too, even though
            // an internal-error reply was sent.
            val headerInformation = validateRequest(socket, requestId) ?: return RequestResult.ValidationFailed

            logRequestInfo(headerInformation)

            val authTarget = AuthenticationTarget(headerInformation.address, headerInformation.port, headerInformation.id)
            // Only an Authenticated state lets the request reach the network; the lookup key is
            // address, port and id together.
            when (val authState = localAuthenticator.getAuthentication(authTarget)) {
                is AuthState.Authenticated -> {
                    AxisLog.v("Authentication successful for request $requestId")
                    // SecureHttpClient joins the pair as first:second for Basic auth, so the
                    // username must come first.
                    val credentials = authState.username to authState.password

                    val targetUrl = urlBuilder.buildUrl(headerInformation.uri, headerInformation.address, headerInformation.port)
                    when (
                        val result =
                            secureClient.executeSecureRequest(
                                targetUrl,
                                headerInformation.fingerprint,
                                headerInformation.headers,
                                credentials,
                            )
                    ) {
                        is SecureRequestResult.Success -> {
                            // The response arrives still open, because SecureHttpClient does not
                            // close it on success, so the body is consumed only by streaming it
                            // here.
                            streamingHandler.streamResponse(result.response, socket)
                            AxisLog.v("Request $requestId completed successfully")
                            RequestResult.Success
                        }
                        is SecureRequestResult.FingerprintMismatch -> {
                            AxisLog.e("Certificate fingerprint mismatch for request $requestId")
                            errorHandler.sendFingerprintMismatchError(socket)
                            RequestResult.FingerprintMismatch
                        }
                        is SecureRequestResult.HttpError -> {
                            AxisLog.e("HTTP error ${result.code} for request $requestId")
                            errorHandler.sendHttpError(socket, result.code, result.message, result.body)
                            RequestResult.HttpError(result.code)
                        }
                        is SecureRequestResult.NetworkError -> {
                            AxisLog.e("Network error for request $requestId: ${result.error.message}")
                            errorHandler.sendNetworkError(socket, result.error)
                            RequestResult.NetworkError(result.error)
                        }
                        is SecureRequestResult.NonHttpsRequest -> {
                            AxisLog.e("Non-HTTPS request rejected for request $requestId")
                            errorHandler.sendValidationError(socket, "Only HTTPS requests are allowed")
                            RequestResult.ValidationFailed
                        }
                    }
                }
                is AuthState.Unauthenticated -> {
                    AxisLog.e("Authentication failed for request $requestId: ${authState.reason}")
                    errorHandler.sendAuthenticationError(socket)
                    RequestResult.AuthenticationFailed
                }
            }
        } catch (e: Exception) {
            // Catches what the branches above do not map. One example is the
            // IllegalArgumentException that executeSecureRequest throws for an empty fingerprint,
            // which therefore becomes InternalError.
            AxisLog.e("Unexpected error handling request $requestId", e)
            errorHandler.sendInternalError(socket, e)
            RequestResult.InternalError(e)
        }
    }

    /**
     * Handles only IllegalArgumentException and IOException; each sends its own error reply and
     * yields null. Any other exception propagates to the outer catch in handleRequest.
     */
    private fun validateRequest(
        socket: Socket,
        requestId: Long,
    ): ValidatedHeaderInformation? =
        try {
            LocalHttpsProxyQueryReader.validateHeaderInformation(socket.getInputStream())
        } catch (e: IllegalArgumentException) {
            AxisLog.e("Failed to validate headers for request $requestId", e)
            errorHandler.sendValidationError(socket, e.message ?: "Invalid request")
            null
        } catch (e: IOException) {
            AxisLog.e("IO error when validating headers for request $requestId", e)
            errorHandler.sendInternalError(socket, e)
            null
        }

    private fun logRequestInfo(headerInformation: ValidatedHeaderInformation) {
        AxisLog.v("Request URI: ${headerInformation.uri}")
        AxisLog.v("Target address: ${headerInformation.address}")
        AxisLog.v("Target port: ${headerInformation.port}")
        AxisLog.v("Headers: ${headerInformation.headers.size}")
        AxisLog.v("Fingerprint: ${headerInformation.fingerprint}")
    }

    /**
     * The client cache lives in SecureHttpClient's companion object, so clearing it affects every
     * SecureHttpClient instance and cancels calls on the shared dispatcher.
     */
    fun clearCaches() {
        secureClient.clearCache()
    }
}
