/*
 * Pairs an error type with an optional payload and maps the type to string resource ids for a
 * title and a message. CANCELLED maps to NO_ID for both, and getUiMessage turns that into an empty
 * string. CERTIFICATE_MISMATCH must be created with a payload.
 */
package com.dortedex.acs.data

import android.content.Context

import androidx.annotation.StringRes

import com.dortedex.acs.R

/**
 * Contains information about an error that occurred in the app which is reasonable to present directly to the user.
 */
class ErrorData @JvmOverloads constructor(val type: ErrorType = ErrorType.NONE, val payload: Any? = null) {
    enum class ErrorType {
        NONE,
        UNKNOWN,
        INTERNAL_SERVER_ERROR,
        API_EXCEPTION,
        UNSUPPORTED_API_VERSION,
        NOT_AUTHENTICATED,
        CERTIFICATE_MISMATCH,
        NO_DATA_LEFT,
        VIDEO_CONNECTION_LOST,
        GENERAL_CONNECTION_LOST,
        UNSUPPORTED_MEDIA,
        CANCELLED,
        WRONG_PORT_COMMUNICATION,
        UNSUPPORTED_TRANSPORT_PROTOCOL;
    }

    init {
        // Creating CERTIFICATE_MISMATCH with a null payload throws IllegalArgumentException; every
        // other type accepts null.
        require(!(type == ErrorType.CERTIFICATE_MISMATCH && payload == null)) { "Cert mismatch error type must be created with a payload" }
    }

    companion object {
        /**
         * Not a real resource id. getUiTitleId also returns it for CANCELLED, but only
         * getUiMessage checks for it before resolving a string.
         */
        private const val NO_ID = -1
    }

    @StringRes
    fun getUiTitleId(): Int = when (type) {
        ErrorType.NO_DATA_LEFT -> R.string.remote_access_no_data_left_title
        ErrorType.CANCELLED -> NO_ID
        else -> R.string.app_d_error_title
    }

    @StringRes
    fun getUiMessageId(): Int = when (type) {
        ErrorType.NOT_AUTHENTICATED -> R.string.error_unauthorized
        ErrorType.CERTIFICATE_MISMATCH -> R.string.dialog_certificate_changed_message
        ErrorType.NO_DATA_LEFT -> R.string.remote_access_no_data_left_message
        ErrorType.VIDEO_CONNECTION_LOST, ErrorType.GENERAL_CONNECTION_LOST -> R.string.video_error_connection_lost
        ErrorType.UNSUPPORTED_MEDIA -> R.string.video_error_unsupported_media
        ErrorType.CANCELLED -> NO_ID
        // Types with no message of their own, such as API_EXCEPTION or NONE, also fall through to
        // error_unknown.
        ErrorType.INTERNAL_SERVER_ERROR, ErrorType.UNKNOWN -> R.string.error_unknown
        else -> R.string.error_unknown
    }

    fun getUiMessage(context: Context): String = getUiMessageId().let { id ->
        if (id != NO_ID) context.getString(id) else ""
    }
}
