/*
 * Asks the server how many cameras it has with a bodyless POST and returns the "NumberOfCameras"
 * field.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.System;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNbrOfCameras extends BaseAcsRequest implements Callable<Integer> {

    private static final String API_URL_GET_NBR_OF_CAMERAS = "Acs/Api/CameraListFacade/GetNumberOfCameras";

    private static final String RESPONSE_NBR_OF_CAMERAS = "NumberOfCameras";

    public GetNbrOfCameras(JsonClient jsonClient, System system) {
        super(jsonClient, system);
    }

    @Override
    public Integer call() throws Exception {
        // Build the request.
        final JsonRequest request = createRequest();

        // Send the request to the server and retireve a JSONObject
        AxisLog.d("Getting the number of cameras from server.");
        final JSONObject jsonResponse = sendRequest(request);
        AxisLog.d("Get number of cameras response: " + jsonResponse);

        return parseResponse(jsonResponse);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        // This endpoint needs no body, so the payload is null.
        return JsonRequest.createPostRequest(null, createUrl(API_URL_GET_NBR_OF_CAMERAS),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Integer parseResponse(JSONObject jsonResponse) throws JSONException {
        // A missing or non-numeric NumberOfCameras throws JSONException to the caller of call();
        // for example, {"NumberOfCameras":12} returns 12.
        return jsonResponse.getInt(RESPONSE_NBR_OF_CAMERAS);
    }

}
