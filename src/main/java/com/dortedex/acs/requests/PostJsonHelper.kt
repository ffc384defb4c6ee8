/*
 * Sends an authenticated JSON POST to a system's server on a background coroutine and passes the
 * JSON response to the caller's handler. postRequest builds the URL with createUrl and the request
 * with createJsonRequest, which adds Basic credentials from the system. Failures are mapped to
 * ErrorData by exception type and only logged here, not passed to the handler. A TaskCancellation
 * listener registered after launch lets the caller stop the request.
 */
package com.dortedex.acs.requests

import android.net.Uri
import android.util.Base64
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.System
import com.dortedex.acs.handlers.ApiErrorHandler
import com.dortedex.acs.interfaces.ResponseHandler
import com.dortedex.acs.requests.error.AcsBadRequestException
import com.dortedex.acs.requests.error.AcsCertificateException
import com.dortedex.acs.requests.error.AcsNoContactException
import com.dortedex.acs.requests.error.AcsUnauthorizedException
import com.dortedex.acs.requests.error.AcsWrongPortException
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import java.net.URL
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Each request's cancel acts on its own job alone.
 */
object PostJsonHelper {

    private const val AUTHORIZATION_HEADER_KEY = "Authorization"

    fun postRequest(
        backgroundHandler: ResponseHandler<JSONObject>,
        system: System,
        taskCancellation: TaskCancellation,
        jsonBody: JSONObject,
        urlPath: String
    ) {
        // When taskCancellation fires, the listener cancels the job launched by this call.
        val job = CoroutineScope(Dispatchers.IO).launch {
            // Stays null on success and on cancellation, so the log at the end runs only for a
            // mapped failure.
            var error: ErrorData? = null
            try {
                // The client is given the system's certificate fingerprint but no client factory
                // or cache directory.
                val client = JsonClient(
                    clientFactory = null,
                    fingerprint = system.fingerprint,
                    cacheDir = null
                )
                val url = createUrl(urlPath, system)
                val response = withContext(Dispatchers.IO) { client.sendRequest(createJsonRequest(url,jsonBody,system),system.remoteSystemId) }

                // The handler is invoked on an IO dispatcher thread, not the main thread.
                backgroundHandler.handleResponse(response)
            } catch (ex: Exception) {
                // An exception thrown by handleResponse itself also lands here and is mapped like
                // a request failure.
                error = when (ex) {
                    is AcsUnauthorizedException -> {
                        AxisLog.e("Connection was unauthorized.")
                        ErrorData(ErrorData.ErrorType.NOT_AUTHENTICATED)
                    }

                    is AcsBadRequestException -> handleBadRequestResponse(ex.message)
                    is AcsNoContactException -> ErrorData(ErrorData.ErrorType.GENERAL_CONNECTION_LOST)
                    is AcsWrongPortException -> ErrorData(ErrorData.ErrorType.WRONG_PORT_COMMUNICATION)
                    // This exception carries no certificate, and a mismatch needs one, so it falls
                    // back to UNKNOWN.
                    is AcsCertificateException -> ErrorData(ErrorData.ErrorType.UNKNOWN)
                    // A cancelled request is not reported as an error
                    is CancellationException -> {
                        // Leaving the coroutine early skips the final log; cancelling the job
                        // makes the suspended withContext call throw this exception.
                        return@launch
                    }

                    else -> {
                        AxisLog.exceptionWithStackTrace(ex)
                        ErrorData(ErrorData.ErrorType.UNKNOWN)
                    }
                }
            }

            error?.let {
                AxisLog.e("Error occurred:${it.type.name}")
            }
        }
        taskCancellation.addListener(object : TaskCancellation.OnCancelListener {
            override fun onCancel() {
                AxisLog.d("Posting json request cancel")
                // Only an active job is cancelled, so a cancel that arrives after completion, or a
                // second cancel, does nothing.
                if (job.isActive) {
                    job.cancelChildren()
                    job.cancel()
                }
            }
        })
    }

    internal fun createUrl(acsServerApiPath: String, system: System): URL {
        val uri = Uri.parse("${system.addressWithScheme}:${system.port}").buildUpon()
        uri.appendEncodedPath(acsServerApiPath)
        return URL(uri.build().toString())
    }

    internal fun handleBadRequestResponse(errorResponse: String?): ErrorData {
        return try {
            // A null message is made to throw so that it, like text that is not JSON, ends in
            // UNKNOWN.
            val jsonResponse = JSONObject(errorResponse ?: throw Exception())
            ApiErrorHandler().handleApiError(jsonResponse)
        } catch (e: Exception) {
            ErrorData(ErrorData.ErrorType.UNKNOWN)
        }
    }

    /**
     * NO_WRAP keeps the Base64 credentials on one line, since a line break does not belong in a
     * header value; "user:pw" becomes "Basic dXNlcjpwdw==".
     */
    internal fun createJsonRequest(url: URL, body: JSONObject, system: System): JsonRequest{
        return JsonRequest.createPostRequest(
            body,
            url,
            Collections.singletonMap(
                AUTHORIZATION_HEADER_KEY,
                "Basic " + Base64.encodeToString(
                    "${system.username}:${system.password}".toByteArray(),
                    Base64.NO_WRAP
                )
            )
        )
    }
}
