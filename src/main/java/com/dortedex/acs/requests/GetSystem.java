/*
 * Fetches the server's system information with a POST that has no body and returns it as a
 * ParsedSystem. While parsing, it also records the server version as an analytics user property.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.analytics.events.AnalyticsSystemLogin;
import com.dortedex.acs.data.ParsedSystem;
import com.dortedex.acs.data.System;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystem extends BaseAcsRequest implements Callable<ParsedSystem> {

    private static final String API_URL_GET_SYSTEM = "Acs/Api/SystemFacade/GetSystem";
    private static final String RESPONSE_NAME = "Name";
    private static final String RESPONSE_ID = "Id";
    private static final String RESPONSE_SERVER_DISPLAY_VERSION = "ServerDisplayVersion";

    public GetSystem(JsonClient client, System system) {
        super(client, system);
    }

    @Override
    public ParsedSystem call() throws Exception {
        JsonRequest request = createRequest();
        AxisLog.d("Getting the system from server.");
        JSONObject response = sendRequest(request);
        AxisLog.d("Get system response: " + response);
        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(null, createUrl(API_URL_GET_SYSTEM),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    ParsedSystem parseResponse(JSONObject response) throws JSONException {
        AnalyticsSystemLogin.setServerVersionUserProperty(response.optString(RESPONSE_SERVER_DISPLAY_VERSION));
        return new ParsedSystem(response.getString(RESPONSE_NAME),
                response.optString(RESPONSE_ID, ""),
                response.optString(RESPONSE_SERVER_DISPLAY_VERSION, ""));
    }
}
