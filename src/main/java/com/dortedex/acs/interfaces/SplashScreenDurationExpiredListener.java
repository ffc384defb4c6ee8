package com.dortedex.acs.interfaces;

import android.app.Activity;

import com.dortedex.lib.remoteaccess.async.ActivityAttacher;

/**
 * Notifies the attached activity that the splash screen duration has expired and the App can move
 * on from the splash screen.
 */
public abstract class SplashScreenDurationExpiredListener<T extends Activity> extends ActivityAttacher<T> {

    /**
     * Subclasses implement this to move the attached activity past the splash screen.
     */
    public abstract void onSplashScreenDurationExpired();
}
