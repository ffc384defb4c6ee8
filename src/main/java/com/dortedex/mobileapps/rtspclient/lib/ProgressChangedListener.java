package com.dortedex.mobileapps.rtspclient.lib;

/**
 * Told of an export's progress, 0.0 to 1.0.
 */
public interface ProgressChangedListener {
    void onProgressChanged(double progress);
}
