package com.dortedex.acs.accws.fcm;

public class IncomingNotificationApi {
    /**
     * The package name, so the actions read "com.dortedex.acs.accws.fcm.incoming_notification" and so
     * on.
     */
    private static final String API_NAME = IncomingNotificationApi.class.getPackage().getName();

    // Action identifier for the Intent that will be broadcast when an incoming
    // notification data is received
    public static final String INCOMING_NOTIFICATION = API_NAME + ".incoming_notification";
    // Action identifier for the Intent that will be broadcast when notification token is received
    public static final String INTENT_NOTIFICATION_FCM_TOKEN_RECEIVED = API_NAME + ".registrationTokenReceived";
    // Key for the string data delivered with
    // {@link #INCOMING_NOTIFICATION} intent.
    public static final String INTENT_NOTIFICATION_DATA_EXTRA_KEY = API_NAME + ".notificationData";

    /**
     * The permission that should be granted by the receiving application
     * in order to get access to send broadcast intents
     */
    public static final String BROADCAST_NOTIFICATION_PERMISSION = "com.dortedex.acs.accws.permission.RECEIVE_NOTIFICATION";
}
