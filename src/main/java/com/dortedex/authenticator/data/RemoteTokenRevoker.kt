/*
 * Revokes a token by POSTing a form with token and client_id to revocationUrl, and reports the
 * outcome through telemetryHook rather than by throwing.
 */
package com.dortedex.authenticator.data

import com.dortedex.authenticator.domain.SessionRevocationError
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.telemetry.TelemetryHook
import com.dortedex.lib.log.AxisLog

import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

internal class RemoteTokenRevoker(
    private val revocationUrl: String,
    private val clientId: String,
    private val telemetryHook: TelemetryHook,
    private val okHttpClient: OkHttpClient = OkHttpClient(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    suspend fun revoke(token: String) {
        // An empty token makes no request and sends no telemetry.
        if (token.isEmpty()) {
            return
        }

        AxisLog.d("Revoking token")
        val requestBody =
            FormBody.Builder().add(KEY_TOKEN, token).add(KEY_CLIENT_ID, clientId).build()

        val request = Request.Builder().url(revocationUrl).post(requestBody).build()

        try {
            // NonCancellable lets the request and its telemetry report finish even if the caller's
            // coroutine is cancelled, while ioDispatcher moves the blocking execute off the
            // caller's thread.
            withContext(ioDispatcher + NonCancellable) {
                // The use block closes the response once it has been handled.
                okHttpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        AxisLog.d("Token revoked successfully")
                        telemetryHook.onRevokeSession(AuthResult.Success(Unit))
                    } else {
                        val message = "Failed to revoke token: ${response.code} ${response.message}"
                        AxisLog.e(message)
                        telemetryHook.onRevokeSession(
                            AuthResult.Error(SessionRevocationError(message, message))
                        )
                    }
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught and reported; other exceptions propagate to the caller.
            val message = "${e.javaClass.simpleName}: ${e.message}"
            AxisLog.e(message)
            telemetryHook.onRevokeSession(
                AuthResult.Error(SessionRevocationError(message, message))
            )
        }
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_CLIENT_ID = "client_id"
    }
}
