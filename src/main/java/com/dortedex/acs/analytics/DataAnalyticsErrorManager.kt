/*
 * Turns ErrorData values and exceptions into INFO-level analytics events sent through the shared
 * DataAnalyticsManager instance. The ErrorData overloads first drop errors typed NONE or
 * CANCELLED. They then map the error type to a short string stored under the ERROR_TYPE param. The
 * exception overloads store the exception's simple class name under the EXCEPTION param instead.
 * Each pair has one form that sends that single parameter and one form that adds it to a
 * caller-supplied Bundle, so any parameters the caller already put there travel with the same
 * event.
 */
package com.dortedex.acs.analytics

import android.os.Bundle

import com.dortedex.acs.data.ErrorData
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validParamId

object DataAnalyticsErrorManager {
    private const val ERROR_UNKNOWN = "unknown"
    private const val ERROR_INTERNAL_SERVER_ERROR = "internal_server_error"
    private const val ERROR_API_EXCEPTION = "api_exception"
    private const val ERROR_UNSUPPORTED_API_VERSION = "unsupported_api_version"
    private const val ERROR_UNSUPPORTED_MEDIA = "unsupported_media"
    private const val ERROR_NOT_AUTHENTICATED = "not_authenticated"
    private const val ERROR_CERTIFICATE_MISMATCH = "certificate_mismatch"
    private const val ERROR_NO_DATA_LEFT = "no_data_left"
    private const val ERROR_NO_CONTACT = "no_contact"

    /**
     * Sends the mapped error type as the event's only parameter; nothing is sent for NONE or
     * CANCELLED.
     */
    fun logError(category: CoreCategory, event: Event, errorData: ErrorData) {
        if (!shallLogError(errorData)) {
            return
        }

        DataAnalyticsManager.getInstance().logEvent(
            category,
            event,
            ErrorParam.ERROR_TYPE,
            getErrorType(errorData),
            EventType.INFO
        )
    }

    fun logError(category: CoreCategory, event: Event, bundle: Bundle, errorData: ErrorData) {
        if (!shallLogError(errorData)) {
            return
        }

        // The caller's bundle is changed in place, so it still holds the error type after this
        // method returns.
        bundle.putString(ErrorParam.ERROR_TYPE, getErrorType(errorData))

        DataAnalyticsManager.getInstance().logEvent(
            category,
            event,
            bundle,
            EventType.INFO
        )
    }

    /**
     * Unlike logError, nothing is filtered here: every exception is logged, identified only by its
     * class's simple name, for example "IOException".
     */
    fun logException(category: CoreCategory, event: Event, exception: Exception) {
        DataAnalyticsManager.getInstance().logEvent(
            category,
            event,
            ErrorParam.EXCEPTION,
            exception.javaClass.simpleName,
            EventType.INFO
        )
    }

    /**
     * Accepts any Category, not only CoreCategory, and adds the exception name to the caller's
     * bundle before logging it.
     */
    fun logException(category: Category, event: Event, bundle: Bundle, exception: Exception) {
        bundle.putString(ErrorParam.EXCEPTION, exception.javaClass.simpleName)

        DataAnalyticsManager.getInstance().logEvent(
            category,
            event,
            bundle,
            EventType.INFO
        )
    }

    /**
     * NONE and CANCELLED are the only types that suppress logging; every other type, including
     * UNKNOWN, is logged.
     */
    private fun shallLogError(errorData: ErrorData): Boolean {
        return (errorData.type != ErrorData.ErrorType.NONE
                && errorData.type != ErrorData.ErrorType.CANCELLED)
    }

    /**
     * Both connection-lost types fall into the single value "no_contact". Any type not listed
     * here, such as NONE when reached directly, maps to an empty string.
     */
    private fun getErrorType(errorData: ErrorData): String {
        return when (errorData.type) {
            ErrorData.ErrorType.UNKNOWN -> ERROR_UNKNOWN
            ErrorData.ErrorType.INTERNAL_SERVER_ERROR -> ERROR_INTERNAL_SERVER_ERROR
            ErrorData.ErrorType.API_EXCEPTION -> ERROR_API_EXCEPTION
            ErrorData.ErrorType.UNSUPPORTED_API_VERSION -> ERROR_UNSUPPORTED_API_VERSION
            ErrorData.ErrorType.UNSUPPORTED_MEDIA -> ERROR_UNSUPPORTED_MEDIA
            ErrorData.ErrorType.NOT_AUTHENTICATED -> ERROR_NOT_AUTHENTICATED
            ErrorData.ErrorType.CERTIFICATE_MISMATCH -> ERROR_CERTIFICATE_MISMATCH
            ErrorData.ErrorType.NO_DATA_LEFT -> ERROR_NO_DATA_LEFT
            ErrorData.ErrorType.VIDEO_CONNECTION_LOST, ErrorData.ErrorType.GENERAL_CONNECTION_LOST -> ERROR_NO_CONTACT
            else -> ""
        }
    }

    /**
     * Each constant gets its analytics id from validParamId.
     */
    private enum class ErrorParam : Param {
        ERROR_TYPE,
        EXCEPTION;

        override val analyticsId: String = validParamId()
    }
}
