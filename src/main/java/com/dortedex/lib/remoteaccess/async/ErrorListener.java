package com.dortedex.lib.remoteaccess.async;

/** Told that an asynchronous task failed. */
public interface ErrorListener {
    void onError();
}
