package com.dortedex.lib.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's preference stores: one private shared preferences file per helper.
 */
public abstract class PrefsHelper {
    protected final SharedPreferences prefs;

    public PrefsHelper(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Removes the value stored under {@code key}; the file is written in the background.
     */
    protected void removeAsync(String key) {
        prefs.edit().remove(key).apply();
    }
}
