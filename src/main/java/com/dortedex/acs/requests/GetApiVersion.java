/*
 * Asks the server for its API version with a bodyless POST and returns the "Major" and "Minor"
 * fields as a Version. Other requests gate features on this value.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.System;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetApiVersion extends BaseAcsRequest implements Callable<Version> {

    private static final String API_URL_VERSION = "Acs/Api/VersionFacade/GetApiVersion";

    private static final String MAJOR = "Major";
    private static final String MINOR = "Minor";

    public GetApiVersion(JsonClient jsonClient, System system) {
        super(jsonClient, system);
    }

    @Override
    public Version call() throws Exception {
        // Build the request.
        final JsonRequest request = createRequest();

        // Send the request to the server and retrieve a JSONObject
        AxisLog.d("Getting the api version from server.");
        final JSONObject jsonResponse = sendRequest(request);
        AxisLog.i("Server has API version: " + jsonResponse);

        return parseResponse(jsonResponse);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        // The version endpoint takes no body, so null is passed as the payload.
        return JsonRequest.createPostRequest(null, createUrl(API_URL_VERSION),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Version parseResponse(JSONObject jsonResponse) throws JSONException {
        // For example, {"Major":1,"Minor":6} yields Version(1, 6). Either field missing throws
        // JSONException to the caller of call().
        return new Version(jsonResponse.getInt(MAJOR), jsonResponse.getInt(MINOR));
    }

}
