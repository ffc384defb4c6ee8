/*
 * Fetches a system's views synchronously over a JsonClient built from the system's fingerprint.
 * Any failure is logged and rethrown as an AcsErrorDataException whose ErrorData type names the
 * kind of failure.
 */
package com.dortedex.acs.navigation.views

import com.dortedex.acs.acsapi.GetViews
import com.dortedex.acs.acsapi.JsonClient
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsErrorDataException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.error.AcsWrongPortException
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.System
import com.dortedex.acs.data.View
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.FutureTask

/**
 * Model for views feature
 */
internal class ViewsModel {
    /**
     * Reassigned to a new FutureTask around each GetViews request.
     */
    private var getViewTask : FutureTask<List<View>>? = null

    /**
     * Get all views from system.
     * @return List of views from system.
     */
    @Throws(AcsErrorDataException::class)
    fun fetchViews(system: System): List<View>? {
        try {
            val client = JsonClient(null, system.fingerprint, null)
            val views = GetViews(client, system)
            getViewTask = FutureTask(views)
            // Runs the request on the calling thread, so this call blocks until the system answers
            // or fails.
            return views.call()
        } catch (e: Exception) {
            AxisLog.v("Failed to retrieve views due to: $e")
            // Certificate, unauthorized, wrong-port and no-contact failures map to their own
            // ErrorData types, and any other exception type becomes UNKNOWN. Every branch throws
            // with the same message, so only the ErrorData tells the cases apart.
            when (e) {
                is AcsCertificateException -> throw AcsErrorDataException(
                    ErrorData(ErrorData.ErrorType.CERTIFICATE_MISMATCH), "Failed when fetching views."
                )
                is AcsUnauthorizedException -> throw AcsErrorDataException(
                    ErrorData(ErrorData.ErrorType.NOT_AUTHENTICATED), "Failed when fetching views."
                )
                is AcsWrongPortException -> throw AcsErrorDataException(
                    ErrorData(ErrorData.ErrorType.WRONG_PORT_COMMUNICATION), "Failed when fetching views."
                )
                is AcsNoContactException -> throw AcsErrorDataException(
                    ErrorData(ErrorData.ErrorType.GENERAL_CONNECTION_LOST), "Failed when fetching views."
                )
                else -> throw AcsErrorDataException(
                    ErrorData(ErrorData.ErrorType.UNKNOWN), "Failed when fetching views."
                )
            }
        }
    }
}
