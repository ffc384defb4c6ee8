/*
 * Asks the server which API version it supports and returns it as a Version. call() sends a POST
 * with no body to the version endpoint with basic-auth headers through the inherited sendRequest,
 * logs the raw reply and builds a Version from its Major and Minor integers. Request or parse
 * errors propagate out of call() to the caller.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to request the version of the ACS API supported by the server
 */
public class GetApiVersion extends BaseAcsRequest implements Callable<Version> {
    private static final String API_URL_VERSION = "Acs/Api/VersionFacade/GetApiVersion";

    private static final String MAJOR = "Major";
    private static final String MINOR = "Minor";

    public GetApiVersion(JsonClient client, com.dortedex.acs.data.System system) {
        super(client, system);
    }

    @Override
    public Version call() throws Exception {
        JsonRequest jsonRequest = createRequest();

        AxisLog.d("Getting the api version from server.");

        JSONObject response = sendRequest(jsonRequest);

        AxisLog.i("Server has API version: " + response);

        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                null,
                createUrl(API_URL_VERSION),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Version parseResponse(JSONObject response) throws JSONException {
        // Both fields are required, and a missing one throws JSONException; for example
        // {"Major":1,"Minor":6} becomes Version(1, 6).
        return new Version(
                response.getInt(MAJOR),
                response.getInt(MINOR));
    }
}
