/*
 * Requests turn credentials with a signed POST and reports the outcome to listeners without
 * blocking the caller. execute builds an authorization value for host plus urlPath, wraps it with
 * headerData in an interceptor, creates a Retrofit service and runs the call on an IO coroutine.
 * While the call runs, a listener on cancellationToken can abort it, and finally removes that
 * listener. Successful responses go to turnCredentialsListener; HTTP error codes, unknown hosts
 * and other exceptions go to errorListener as AccWsErrorData.
 */
package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.apifactory.AccWsApiServiceFactory
import com.dortedex.lib.remoteaccess.accws.apifactory.AccWsAuthInterceptor
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TurnCredentialsTask(
    private val turnCredentialsListener: TurnCredentialsListener,
    private val errorListener: TurnCredentialsErrorListener,
    private val oauthHelper: OauthHeaderHelper,
    private val host: String,
    private val cancellationToken: TaskCancellation,
    private val headerData: Map<String, String>,
    private val turnCredentialsRequestBody: TurnCredentialsRequestBody,
    private val urlPath: String,
) {

    fun execute() {
        // Generated for the joined string host + urlPath and the POST method on the caller's
        // thread, before the coroutine starts.
        val authorization = oauthHelper.generateAuthorization(
            host + urlPath,
            "POST",
        )
        val accWsAuthInterceptor =
            AccWsAuthInterceptor(authorization, headerData)

        val retrofit = AccWsApiServiceFactory(host, accWsAuthInterceptor).makeAccWsService()
        // A new scope is made on each call and not kept, so the launched work can be stopped only
        // through cancellationToken.
        val scope = CoroutineScope(Dispatchers.IO)

        scope.launch {
            val call = retrofit.getTurnCredentials(requestBody = turnCredentialsRequestBody)
            // Cancelling the task aborts the in-flight HTTP call.
            val cancellationListener =
                TaskCancellation.OnCancelListener { call.cancel() }
            try {
                // Registered inside try so that finally removes it however the call ends.
                cancellationToken.addListener(cancellationListener)
                val retrofitResponse = call.execute()
                if (retrofitResponse.isSuccessful) {
                    // body() can be null on success; then setCreationTime is skipped and null
                    // reaches onGetCredentialsDone.
                    retrofitResponse.body()?.setCreationTime()
                    AxisLog.d("Successfully retrieved turn credentials.")
                    turnCredentialsListener.onGetCredentialsDone(retrofitResponse.body())
                } else {
                    AxisLog.d("Http error: ${retrofitResponse.code()} ${retrofitResponse.message()}")
                    reportError(
                        AccWsErrorData(
                            errorCode = retrofitResponse.code(),
                            errorType = ErrorType.HTTP_ERROR,
                            host = host,
                        ),
                    )
                }
            } catch (e: UnknownHostException) {
                AxisLog.d("UnknownHostException ${e.message}")
                reportError(
                    AccWsErrorData(
                        errorType = ErrorType.UNKNOWN_HOST,
                        host = host,
                    ),
                )
            } catch (e: Exception) {
                // Catches the IOException OkHttp throws when call.cancel() aborts the request, and
                // any exception from onGetCredentialsDone, reporting both as UNKNOWN.
                AxisLog.d("Unknown error ${e.message}")
                reportError(
                    AccWsErrorData(
                        errorType = ErrorType.UNKNOWN,
                        host = host,
                    ),
                )
            } finally {
                cancellationToken.removeListener(cancellationListener)
            }
        }
    }

    private fun reportError(accWsErrorData: AccWsErrorData) {
        errorListener.onGetCredentialsFailed(accWsErrorData)
    }
}
