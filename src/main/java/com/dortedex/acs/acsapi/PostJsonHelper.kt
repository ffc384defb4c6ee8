/*
 * Sends a basic-auth JSON POST to a system's ACS server on a background coroutine and hands the
 * parsed reply to a ResponseHandler. postRequest creates a fresh Job and registers a
 * TaskCancellation listener that cancels it. It then launches the request in a scope built on that
 * job, using createUrl and createJsonRequest to form the request. Exceptions are mapped to
 * ErrorData by type, and handleBadRequestResponse turns a bad-request body into ErrorData. Inside
 * postRequest the ErrorData is only logged; cancellation returns without logging.
 */
package com.dortedex.acs.acsapi

import android.net.Uri
import android.util.Base64
import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.error.AcsWrongPortException
import com.dortedex.acs.acsapi.error.ApiErrorHandler
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.interfaces.ResponseHandler
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.util.Collections
import java.util.concurrent.CancellationException

object PostJsonHelper {
    private const val AUTHORIZATION_HEADER_KEY = "Authorization"

    fun postRequest(backgroundHandler: ResponseHandler<JSONObject>,
                    system: SystemInfo,
                    taskCancellation: TaskCancellation,
                    jsonBody: JSONObject, urlPath: String) {

        // A separate listener is added on every call and cancels only that call's job.
        val job = Job()
        taskCancellation.addListener(TaskCancellation.OnCancelListener {
            AxisLog.d("Posting json request cancel")
            // This skips the cancel once the job has finished or has already been cancelled.
            if (job.isActive) {
                job.cancelChildren()
                job.cancel()
            }
        })

        // The scope is built on the job, so the listener's cancel stops this coroutine. The scope
        // itself is not kept anywhere else.
        CoroutineScope(Dispatchers.IO + job).launch {
            var errorData: ErrorData? = null

            try {
                // Only the system fingerprint is supplied to JsonClient; the other two arguments
                // are null.
                val jsonClient = JsonClient(null, system.fingerprint, null)
                val url = createUrl(urlPath, system)

                // The handler is called from the IO dispatcher, not the main thread, and is
                // skipped entirely if sending throws.
                backgroundHandler.handleResponse(
                    withContext(Dispatchers.IO) {
                        jsonClient.sendRequest(createJsonRequest(url, jsonBody, system), system.remoteSystemId)
                    }
                )
            } catch (exception: Exception) {
                when (exception) {
                    is AcsUnauthorizedException -> {
                        errorData = ErrorData(ErrorData.ErrorType.NOT_AUTHENTICATED)
                        AxisLog.e("Connection was unauthorized.")
                    }
                    is AcsBadRequestException -> {
                        // The exception message carries the server's error body as a JSON string.
                        errorData = handleBadRequestResponse(exception.message)
                    }
                    is AcsNoContactException -> {
                        errorData = ErrorData(ErrorData.ErrorType.GENERAL_CONNECTION_LOST)
                    }
                    is AcsWrongPortException -> {
                        errorData = ErrorData(ErrorData.ErrorType.WRONG_PORT_COMMUNICATION)
                    }
                    is AcsCertificateException -> {
                        // Without a certificate on the exception there is nothing to show for a
                        // mismatch, so the error falls back to UNKNOWN.
                        errorData = exception.certificate?.run {
                            ErrorData(ErrorData.ErrorType.CERTIFICATE_MISMATCH, exception.message, this)
                        } ?: ErrorData(ErrorData.ErrorType.UNKNOWN)
                    }
                    is CancellationException -> {
                        // On the JVM, coroutine cancellation is this same exception type, so a
                        // cancelled post ends quietly with nothing logged.
                        return@launch
                    }
                    else -> {
                        errorData = ErrorData(ErrorData.ErrorType.UNKNOWN)
                        // Only unexpected exception types get a stack trace in the log.
                        AxisLog.exceptionWithStackTrace(exception)
                    }
                }
            }

            // errorData is still null when the request succeeded or was cancelled.
            errorData?.run {
                AxisLog.e("Error occurred:" + this.type.name)
            }
        }
    }

    @Throws(MalformedURLException::class)
    internal fun createUrl(acsServerApiPath: String, system: SystemInfo): URL {
        val builder = Uri.parse(system.addressWithScheme + ":" + system.port).buildUpon()
            .appendEncodedPath(acsServerApiPath)
        return URL(builder.build().toString())
    }

    internal fun createJsonRequest(url: URL, body: JSONObject, system: SystemInfo): JsonRequest {
        // The credentials are UTF-8 bytes, Base64 encoded with NO_WRAP so the header has no line
        // break. For example, "admin:pw" becomes "Basic YWRtaW46cHc=".
        return JsonRequest.createPostRequest(
            body,
            url,
            Collections.singletonMap(AUTHORIZATION_HEADER_KEY,
                "Basic " + Base64.encodeToString("${system.username}:${system.password}".toByteArray(), Base64.NO_WRAP))
        )
    }

    /**
     * Parses the error message of an AcsBadRequestException into ErrorData.
     *
     * @param errorResponse The error body as a JSON string
     */
    internal fun handleBadRequestResponse(errorResponse: String?): ErrorData {
        return try {
            //This will throw an exception if errorResponse is null
            ApiErrorHandler().handleApiError(JSONObject(errorResponse ?: throw Exception()))
        }
        catch (e:Exception) {
            // Malformed JSON, or any exception thrown by handleApiError, also ends up as UNKNOWN.
            ErrorData(ErrorData.ErrorType.UNKNOWN)
        }
    }
}
