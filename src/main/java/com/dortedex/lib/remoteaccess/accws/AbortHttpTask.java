/*
 * Aborts an HTTP request on an AsyncTask background thread rather than the caller's thread; a null
 * request makes the task finish without doing anything.
 */
package com.dortedex.lib.remoteaccess.accws;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpRequestBase;

public class AbortHttpTask extends AsyncTask<Void, Void, Void> {
    private HttpRequestBase httpGet;

    public AbortHttpTask(HttpRequestBase httpGet) {
        this.httpGet = httpGet;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (httpGet != null) {
            httpGet.abort();
        }
        return null;
    }
}
