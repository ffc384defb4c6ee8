/*
 * Reads the "Accws" and "Oauth" URLs from a JSON response, stores them in SiteResourcesUrlHolder,
 * logs them, and then notifies the listener.
 */
package com.dortedex.lib.remoteaccess.accws.handlers;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.acs.interfaces.ResponseHandler;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;

import org.json.JSONObject;

public class SiteResourcesUrlHandler implements ResponseHandler<JSONObject> {

    private static final String JSON_ACCWS = "Accws";
    private static final String JSON_OAUTH = "Oauth";
    private SiteResourcesUrlListener listener;

    public SiteResourcesUrlHandler(SiteResourcesUrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleResponse(JSONObject response) throws Exception {

        // Both keys are read before anything is stored, so a missing or non-string value makes
        // getString throw a JSONException. The holder is then left unchanged and the listener is
        // not called.
        String accwsUrl = response.getString(JSON_ACCWS);
        String oauthUrl = response.getString(JSON_OAUTH);

        // Both URLs are set in one call, so the holder never keeps one new URL alongside an old
        // one.
        SiteResourcesUrlHolder.setUrls(accwsUrl, oauthUrl);
        AxisLog.d("ACCWS url: " + accwsUrl);
        AxisLog.d("OAUTH url: " + oauthUrl);

        // Runs last, so the listener can read the URLs from SiteResourcesUrlHolder.
        listener.onSiteResourcesUrlsDone();
    }
}
