package com.dortedex.lib.remoteaccess.accws

/** Why a request to the cloud web service failed. */
enum class ErrorType {
    HTTP_ERROR,
    UNKNOWN_HOST,
    UNKNOWN,
}
