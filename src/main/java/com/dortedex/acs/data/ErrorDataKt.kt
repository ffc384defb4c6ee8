/*
 * isFromServer returns true for exactly seven error types and false for all others, including
 * NONE, UNKNOWN, CANCELLED and both connection-lost types.
 */
@file:JvmName("ErrorDataKt")

package com.dortedex.acs.data

import com.dortedex.acs.data.ErrorData.ErrorType

fun ErrorType.isFromServer(): Boolean = when (this) {
    ErrorType.INTERNAL_SERVER_ERROR,
    ErrorType.API_EXCEPTION,
    ErrorType.UNSUPPORTED_API_VERSION,
    ErrorType.NOT_AUTHENTICATED,
    ErrorType.CERTIFICATE_MISMATCH,
    ErrorType.NO_DATA_LEFT,
    ErrorType.UNSUPPORTED_MEDIA -> true
    else -> false
}
