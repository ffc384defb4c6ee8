package com.dortedex.acs.accws.fcm;

/**
 * REGISTRATION_TOKEN is the same key string that FcmTokenPrefsHelper uses.
 */
public class MessagingPrefs {
    // Use a preference based on the device instead of the current logged in user.
    public static final String REGISTRATION_TOKEN = "registrationToken";
    public static final String FCM_TOKEN_RECEIVED = "registrationTokenReceived";
}
