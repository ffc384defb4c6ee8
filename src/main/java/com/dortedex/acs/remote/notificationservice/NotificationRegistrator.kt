/*
 * Registers for push notifications in the background when the ACC WS resources are available and
 * the user is signed in to My Axis. The call returns at once and reports no result. The work runs
 * on a new IO coroutine scope that no lifecycle owns.
 */
package com.dortedex.acs.remote.notificationservice

import android.content.Context
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.GetUrlResourcesModel
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NotificationRegistrator {
    private const val ACS_ANDROID_FIREBASE_APPLICATION_TYPE = "acs_android_firebase"

    fun tryRegisterAsync(context: Context, messagingRegistrator: AccWsNotificationServiceRegistrator) {
        CoroutineScope(Dispatchers.IO).launch {
            // If the resources are null or the user is signed out, nothing happens and nothing is
            // logged.
            val accWsResources = GetUrlResourcesModel().accWsResources
            if (accWsResources != null && AccountPrefsHelper.getInstance().isSignedInToMyAxis) {
                AxisLog.i("ACC WS Url ready, trying to register for notifications")
                // A new AuthorizationHeader is built for each registration attempt.
                messagingRegistrator.registerForNotifications(
                    context,
                    AuthorizationHeader(),
                    accWsResources.accWsHost,
                    ACS_ANDROID_FIREBASE_APPLICATION_TYPE
                )
            }
        }

    }
}
