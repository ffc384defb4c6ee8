/*
 * Runs ACS API calls passed in as suspend lambdas, turns any thrown exception into an AcsException
 * subtype, and retries when the mapped failure is an unexpected end of stream. call hands off to
 * callWithRetry, which loops over the lambda and maps each failure through
 * exceptionToAcsException. shouldRetry then decides between logging and delaying before another
 * attempt, or logging and rethrowing. Coroutine cancellation passes through unchanged, and cancel
 * stops the externalScope given to the constructor.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.error.UnexpectedEndOfStreamException
import com.dortedex.acs.certificate.AcsTrustManagerException
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import retrofit2.HttpException
import java.io.IOException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

sealed class AcsApiRepository(private val externalScope: CoroutineScope) {
    companion object {
        private const val CALL_MAX_RETRIES = 5
        private const val CALL_RETRY_DELAY_MS = 1000L

        /**
         * Only a stream cut short is retried; HTTP, certificate and other contact failures fail at
         * once.
         */
        private fun shouldRetry(throwable: Throwable): Boolean {
            return when (throwable) {
                is UnexpectedEndOfStreamException -> true
                else -> false
            }
        }
    }

    /**
     * Executes the given ACS api call and handles ACS specific error handling and retries if needed.
     */
    suspend fun <T> call(acsCall: suspend () -> T): T {
        return callWithRetry(acsCall)
    }

    private suspend fun <T> callWithRetry(acsCall: suspend () -> T, retryCount: Int = 0): T {
        var currentRetry = retryCount

        while (true) {
            try {
                return acsCall.invoke()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val acsException = exceptionToAcsException(e)

                // Retries come on top of the first attempt. Starting at 0, five retryable failures
                // raise currentRetry to 5, so a sixth attempt's failure fails this check and is
                // logged as giving up after 5 retries.
                if (currentRetry < CALL_MAX_RETRIES && shouldRetry(acsException)) {
                    AxisLog.w("ACS API call failed, will retry in $CALL_RETRY_DELAY_MS ms: '${e.message}'. Call: $acsCall")
                    DataAnalyticsManager.getInstance().logNonFatalError(
                            Exception("ACS API call failed (retry count: $currentRetry/$CALL_MAX_RETRIES): ${acsException.message}")
                    )

                    delay(CALL_RETRY_DELAY_MS)
                    currentRetry += 1
                } else {
                    if (shouldRetry(acsException)) {
                        AxisLog.e("ACS API call failed, giving up after $currentRetry retries: '${e.message}'. Call: $acsCall")
                        DataAnalyticsManager.getInstance().logNonFatalError(
                                AcsException("ACS API call failed after $currentRetry retries: ${acsException.message}")
                        )
                    } else {
                        AxisLog.e("ACS API call failed: '${e.message}'. Call: $acsCall")
                    }

                    // Callers only see the mapped AcsException, never the raw Retrofit or I/O
                    // exception.
                    throw acsException
                }
            }
        }
    }

    fun cancel() {
        AxisLog.d("A cancel has been called, cancel ongoing requests for ${javaClass.simpleName}")
        // Cancels every coroutine in externalScope, which may also be used by code outside this
        // repository.
        externalScope.cancel()
    }

    private fun exceptionToAcsException(exception: Exception): AcsException {
        return when (exception) {
            is HttpException -> {
                val response = exception.response()
                // Reading the error body consumes it; without a body the message falls back to
                // status code and reason, such as "500 Internal Server Error".
                val errorMsg = response?.errorBody()?.string() ?: "${response?.code()} ${response?.message()}"

                // 400 maps to bad request, 401 and 403 to unauthorized, and any other status such
                // as 404 or 500 to no contact.
                when (exception.code()) {
                    400 -> AcsBadRequestException(errorMsg, exception)
                    401, 403 -> AcsUnauthorizedException(errorMsg, exception)
                    else -> AcsNoContactException(errorMsg, exception)
                }
            }
            is SSLHandshakeException -> {
                // SSLHandshakeException must be matched before its supertypes SSLException and
                // IOException, or it would never reach this branch.
                val cause = exception.cause
                // A rejection from the ACS trust manager carries the refused certificate, which is
                // passed on in place of the handshake exception.
                if (cause is AcsTrustManagerException) {
                    AcsCertificateException("Certificate mismatch", cause.certificate)
                } else {
                    AcsCertificateException("Handshake failed with unknown reason", exception)
                }
            }
            is SSLException -> AcsNoContactException("SSLException", exception)
            is IOException -> {
                // This message check is the only path to a retryable failure; any other
                // IOException maps to no contact.
                if (exception.message?.contains("unexpected end of stream on") == true) {
                    UnexpectedEndOfStreamException("Unexpected end of stream", exception)
                } else {
                    AcsNoContactException("Unable to contact server", exception)
                }
            }
            else -> AcsNoContactException("Error when trying to contact server", exception)
        }
    }
}
