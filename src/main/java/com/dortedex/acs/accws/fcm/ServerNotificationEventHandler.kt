/*
 * Turns a server notification payload into a shown notification by parsing it, checking its system
 * and camera, then displaying it only when the user's settings allow.
 */
package com.dortedex.acs.accws.fcm

import android.content.Context
import com.dortedex.acs.notifications.NotificationChannelUtils
import com.dortedex.acs.servernotifications.ServerNotificationMessage
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.log.AxisLog

object ServerNotificationEventHandler {
    fun handleEvent(message: String?, context: Context) {
        try {
            val parsedMessage = ServerNotificationMessage.buildFromRemoteData(message)
            val dataModel = FcmMessageVerificationModel(context, context.contentResolver)
            // The camera may be null when its id matches no stored row; it is passed on as is.
            val (system, camera) = dataModel.verifyServerMessageConditions(parsedMessage)

            if (SettingsPrefsHelper.showServerNotifications()) {
                NotificationChannelUtils.showNotificationFromACSServer(
                    context, system, camera, parsedMessage.messageId, parsedMessage.notificationMessage, parsedMessage.timeStamp
                )
            }
        } catch (e: Exception) {
            // Failures in parsing, verification or display all land here and are only logged at
            // verbose level, so the push is dropped without notice.
            AxisLog.v("Failed to handle server notifications due to $e")
        }
    }
}
