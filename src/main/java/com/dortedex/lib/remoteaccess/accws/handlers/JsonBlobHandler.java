/*
 * Turns a JSON blob response into state for RemoteAccessManager, then tells the listener that the
 * blob is ready.
 */
package com.dortedex.lib.remoteaccess.accws.handlers;

import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.AccWsResponseParser;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.acs.interfaces.ResponseHandler;

import org.json.JSONObject;

public class JsonBlobHandler implements ResponseHandler<JSONObject> {

    private GetBlobListener listener;

    public JsonBlobHandler(GetBlobListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleResponse(JSONObject response) throws AccWsException {
        // Any exception from parsing or from initializing the manager leaves handleResponse here,
        // so the listener is not notified.
        RemoteAccessManager.initWithBlob(AccWsResponseParser.parseAccWsGetBlobResponse(response));
        // Runs only after initWithBlob returns, so the listener sees the manager already set up.
        listener.onGetBlobDone();
    }
}
