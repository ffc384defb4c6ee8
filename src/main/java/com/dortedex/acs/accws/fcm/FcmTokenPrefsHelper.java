/*
 * Stores a single registration token under a fixed key in the default shared preferences of the
 * given context. Reads return null when no token is stored, and the notification registrator stops
 * early in that case. Writes and removal use apply, so the disk write happens asynchronously, but
 * later reads in the same process already see the new value.
 */
package com.dortedex.acs.accws.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

public class FcmTokenPrefsHelper {
    // Use a preference based on the device instead of the current logged in user.
    private static final String REGISTRATION_TOKEN = "registrationToken";

    private final Context context;

    public FcmTokenPrefsHelper(Context context) {
        this.context = context;
    }

    @Nullable
    public String getToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(REGISTRATION_TOKEN, null);
    }

    public void setToken(@Nullable String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Under SharedPreferences, putting a null value acts like removing the key, so
        // setToken(null) has the same effect as resetToken.
        sharedPreferences.edit().putString(REGISTRATION_TOKEN, token).apply();
    }

    public void resetToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(REGISTRATION_TOKEN).apply();
    }
}
