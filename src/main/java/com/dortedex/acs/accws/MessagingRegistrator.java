package com.dortedex.acs.accws;

import android.content.Context;

import com.dortedex.acs.accws.exceptions.AccWsNotificationsException;
import com.dortedex.acs.accws.fcm.FcmTokenPrefsHelper;
import com.dortedex.lib.log.AxisLog;

public class MessagingRegistrator {
    /**
     * Reads the stored FCM token, used as a consumer token to identify a specific application on a
     * specific device, and sends it to the ACC to be able to receive push notifications to the
     * application.
     */
    public void registerForNotifications(Context context, NotificationAuthorizationHelper authHelper,
                                         String endPoint, String applicationId) {
        FcmTokenPrefsHelper tokenProvider = new FcmTokenPrefsHelper(context);

        String token = tokenProvider.getToken();

        // Nothing is sent until a token has been stored.
        if (token == null) {
            AxisLog.w("Token error. No token received from google.");
            return;
        }

        try {
            new AccWsNotificationClient(authHelper).registerApplicationInstance(endPoint, token, applicationId);
            AxisLog.d("Token received and registered in amazon server.");
        } catch (AccWsNotificationsException e) {
            AxisLog.e("Token was not registered in server: " + e);
        }
    }
}
