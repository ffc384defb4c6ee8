/*
 * Requests the Firebase instance token and stores it through the prefs helper when it arrives,
 * while notification registration starts at once on an IO coroutine. The two run independently, so
 * nothing makes registration wait until the token has been saved.
 */
package com.dortedex.acs.accws.fcm

import android.content.Context
import com.dortedex.acs.accws.MessagingRegistrator
import com.dortedex.acs.accws.notifications.NotificationRegistrator
import com.dortedex.lib.log.AxisLog
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AccWsTokenUploader {

    fun uploadTokenToAccWs(context: Context) {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnSuccessListener {
            FcmTokenPrefsHelper(context).setToken(it.token)
            AxisLog.d("Received token, partly logged ... " + it.token.substring(it.token.length /2))
        }
        CoroutineScope(Dispatchers.IO).launch {
            NotificationRegistrator(context, MessagingRegistrator()).tryRegisterForNotificationsAsync()
        }
    }
}
