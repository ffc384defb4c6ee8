package com.dortedex.lib.timeline;

import android.content.Context;

/**
 * Holds the application context through which the stored timeboxes and events reach their
 * content provider. The application sets it at start.
 */
public class ContextInfo {

    private static Context context;

    public static void setContext(Context context) {
        ContextInfo.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
