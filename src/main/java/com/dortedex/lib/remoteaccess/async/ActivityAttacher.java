/*
 * Keeps one activity reference for async work to call back into; getAttachedActivity throws
 * NullException when none is set.
 */
package com.dortedex.lib.remoteaccess.async;

import android.app.Activity;

public class ActivityAttacher<T extends Activity> {
    private T mAttachedActivity;

    public void setCallbackActivity(T activity) {
        mAttachedActivity = activity;
    }

    public void removeCallbackActivity() {
        mAttachedActivity = null;
    }

    public void removeCallbackActivity(T activity) {
        // Identity check, so only the activity currently attached can detach itself.
        if (mAttachedActivity == activity) {
            removeCallbackActivity();
        }
    }

    protected T getAttachedActivity() throws NullException {
        if (mAttachedActivity == null) {
            throw new NullException("attached activity is null");
        }
        return mAttachedActivity;
    }
}
