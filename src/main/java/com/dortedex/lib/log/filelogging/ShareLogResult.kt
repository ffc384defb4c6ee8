/*
 * Outcome of sharing logs: either an Android Intent or a ShareLogError reason.
 */
package com.dortedex.lib.log.filelogging

import android.content.Intent

sealed class ShareLogResult {
    data class Success(val intent: Intent) : ShareLogResult()
    data class Error(val reason: ShareLogError) : ShareLogResult()
}
