/*
 * Starts push notification registration only once a web service host is known and the account
 * helper reports a sign-in. It then hands the context, a new authorization header, that host and a
 * fixed application type to MessagingRegistrator.
 */
package com.dortedex.acs.accws.notifications;

import android.content.Context;

import com.dortedex.acs.accws.MessagingRegistrator;
import com.dortedex.acs.application.AccountPrefsHelper;
import com.dortedex.acs.oauth.AuthorizationHeader;
import com.dortedex.acs.remote.GetUrlResourcesModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.AccWsSiteResources;

public class NotificationRegistrator {

    private final Context context;
    private final MessagingRegistrator messagingRegistrator;
    /**
     * Fixed application type sent with every registration request.
     */
    private final String acs_android_firebase_applicationType = "acs_android_firebase";

    public NotificationRegistrator(Context context, MessagingRegistrator messagingRegistrator) {
        this.context = context;
        this.messagingRegistrator = messagingRegistrator;
    }

    public void tryRegisterForNotificationsAsync() {
        AccWsSiteResources siteResources = new GetUrlResourcesModel()
                .getAccWsResources();

        // When either check fails, nothing is registered and nothing is logged; the call can
        // simply be made again later.
        if (siteResources != null && AccountPrefsHelper.getInstance().isSignedInToMyAxis()) {
            AxisLog.i("ACC WS Url ready, trying to register for notifications");
            messagingRegistrator.registerForNotifications(context, new AuthorizationHeader(),
                    siteResources.getAccWsHost(), acs_android_firebase_applicationType);
        }
    }
}
