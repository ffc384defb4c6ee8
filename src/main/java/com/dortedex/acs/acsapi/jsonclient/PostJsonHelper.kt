/*
 * Sends a JSON body as a Basic-authenticated POST to a system's API on an IO coroutine and passes
 * a successful response to a ResponseHandler. postRequest ties the coroutine's Job to a
 * TaskCancellation listener, builds the URL from the system's address and port, and adds the
 * Authorization header. Failures are mapped to ErrorData types and only logged, so the handler
 * receives nothing on error or cancellation.
 */
package com.dortedex.acs.acsapi.jsonclient

import android.net.Uri
import android.util.Base64

import androidx.annotation.VisibleForTesting

import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.error.AcsWrongPortException
import com.dortedex.acs.acsapi.error.ApiErrorHandler
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.async.TaskCancellation

import java.net.URL
import java.util.Collections
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

object PostJsonHelper {
    private const val AUTHORIZATION_HEADER_KEY = "Authorization"

    /**
     * Returns at once; the request runs in the background and its outcome is seen only through
     * backgroundHandler or the log.
     */
    fun postRequest(backgroundHandler: ResponseHandler<JSONObject>, system: SystemInfo, taskCancellation: TaskCancellation, jsonBody: JSONObject, urlPath: String) {
        // One Job per call, so a cancel from this TaskCancellation stops only this request's
        // coroutine.
        val requestJob = Job()
        taskCancellation.addListener(TaskCancellation.OnCancelListener {
            AxisLog.d("Posting json request cancel")
            // A Job that has already completed is not active, so a late cancel does nothing.
            if (requestJob.isActive) {
                requestJob.cancelChildren()
                requestJob.cancel()
            }
        })
        CoroutineScope(Dispatchers.IO + requestJob).launch {
            var errorData: ErrorData? = null
            try {
                val client = JsonClient(system.fingerprint)
                val url = createUrl(urlPath, system)
                val response = withContext(Dispatchers.IO) {
                    client.sendRequest(createJsonRequest(url, jsonBody, system), system.remoteSystemId)
                }
                backgroundHandler.handleResponse(response)
                // Returning here skips the error logging below.
                return@launch
            } catch (e: Exception) {
                errorData = when (e) {
                    is AcsUnauthorizedException -> ErrorData(ErrorData.ErrorType.NOT_AUTHENTICATED).also {
                        AxisLog.e("Connection was unauthorized.")
                    }
                    is AcsBadRequestException -> handleBadRequestResponse(e.message)
                    is AcsNoContactException -> ErrorData(ErrorData.ErrorType.GENERAL_CONNECTION_LOST)
                    is AcsWrongPortException -> ErrorData(ErrorData.ErrorType.WRONG_PORT_COMMUNICATION)
                    is AcsCertificateException -> {
                        // A certificate exception carrying no certificate falls back to UNKNOWN.
                        e.certificate?.let {
                            ErrorData(ErrorData.ErrorType.CERTIFICATE_MISMATCH, it)
                        } ?: ErrorData(ErrorData.ErrorType.UNKNOWN)
                    }
                    is CancellationException -> return@launch
                    else -> ErrorData(ErrorData.ErrorType.UNKNOWN).also {
                        AxisLog.exceptionWithStackTrace(e)
                    }
                }
            }
            errorData?.let {
                AxisLog.e("Error occurred:" + it.type.name)
            }
        }
    }

    @VisibleForTesting
    internal fun createUrl(acsServerApiPath: String, system: SystemInfo): URL {
        var builder = Uri.parse(system.addressWithScheme + ":" + system.port).buildUpon()
        builder = builder.appendEncodedPath(acsServerApiPath)
        val url = builder.build().toString()
        return URL(url)
    }

    @VisibleForTesting
    internal fun createJsonRequest(url: URL?, body: JSONObject, system: SystemInfo): JsonRequest {
        val auth = system.username + ":" + system.password
        val encodedAuth = auth.toByteArray()

        // NO_WRAP keeps the Base64 on one line, as a line break would corrupt the header value;
        // user "a" and password "b" give "Basic YTpi".
        return JsonRequest.createPostRequest(body, url, Collections.singletonMap(AUTHORIZATION_HEADER_KEY, "Basic " + Base64.encodeToString(encodedAuth, Base64.NO_WRAP)))
    }

    @VisibleForTesting
    internal fun handleBadRequestResponse(errorResponse: String?): ErrorData {
        // A null or non-JSON body, or any exception from ApiErrorHandler, yields UNKNOWN; the
        // throw only routes the null case into the catch.
        return try {
            errorResponse?.let {
                val jsonObject = JSONObject(it)
                val errorHandler = ApiErrorHandler()
                errorHandler.handleApiError(jsonObject)
            } ?: run {
                throw Exception()
            }
        } catch (e: Exception) {
            ErrorData(ErrorData.ErrorType.UNKNOWN)
        }
    }
}
