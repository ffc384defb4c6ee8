package com.dortedex.lib.media;

import android.content.Context;

/**
 * Holds the application context for the media helpers that have no context of their own. The
 * application sets it at start.
 */
public final class ContextProvider {

    public static Context context;

    private ContextProvider() { }
}
