/*
 * Registers this app instance's push token with the notification service by reading the stored
 * token, building a client with the given authorization helper, and sending the token with the
 * base URL and application type. Failures are logged rather than thrown, so the caller gets no
 * signal of success or failure.
 */
package com.dortedex.acs.remote.notificationservice;

import android.content.Context;

import com.dortedex.acs.notifications.remote.FcmTokenPrefsHelper;
import com.dortedex.acs.remote.notificationservice.exceptions.AccWsNotificationsException;
import com.dortedex.lib.log.AxisLog;

public class AccWsNotificationServiceRegistrator {

    public void registerForNotifications(Context context,
                                            NotificationAuthorizationHelper authHelper,
                                            String notificationApiBaseUrl,
                                            String applicationType) {
        String token = new FcmTokenPrefsHelper(context).getToken();
        // Without a stored token nothing is sent; the method logs and returns.
        if (token == null) {
            AxisLog.e("Token error. No token received from google.");
            return;
        }

        try {
            AccWsNotificationServiceClient notificationServiceClient = new AccWsNotificationServiceClient(authHelper);
            notificationServiceClient.registerApplicationInstance(notificationApiBaseUrl, token, applicationType);
            // Only the first half of the token is logged: for a 10-character token, substring(0,
            // 5) keeps 5 characters.
            AxisLog.d("Token registered in notification service, partly logged "
                    + token.substring(0, token.length() / 2) + " ...");
        } catch (AccWsNotificationsException e) {
            AxisLog.e("Token was not registered in notification service: " + e);
        }
    }
}
