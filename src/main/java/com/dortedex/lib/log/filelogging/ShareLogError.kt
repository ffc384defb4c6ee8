/*
 * Reasons a log-sharing attempt can fail, carried by ShareLogResult.Error.
 */
package com.dortedex.lib.log.filelogging

enum class ShareLogError {
    FILE_LOGGING_NOT_ENABLED,
    ARCHIVING_FAILED
}
