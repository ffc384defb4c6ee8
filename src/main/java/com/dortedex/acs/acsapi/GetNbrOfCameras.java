/*
 * Asks the server how many cameras the system has. call() sends a POST with no body to the count
 * endpoint with basic-auth headers through the inherited sendRequest, logs the reply and returns
 * its NumberOfCameras value. Request failures and a malformed reply both propagate out of call().
 */
package com.dortedex.acs.acsapi;

import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to fetch the number of cameras in the system
 */
public class GetNbrOfCameras extends BaseAcsRequest implements Callable<Integer> {
    private static final String API_URL_GET_NBR_OF_CAMERAS = "Acs/Api/CameraListFacade/GetNumberOfCameras";
    private static final String RESPONSE_NBR_OF_CAMERAS = "NumberOfCameras";

    public GetNbrOfCameras(JsonClient client, com.dortedex.acs.data.System system) {
        super(client, system);
    }

    @Override
    public Integer call() throws Exception {
        JsonRequest jsonRequest = createRequest();

        AxisLog.d("Getting the number of cameras from server.");

        JSONObject response = sendRequest(jsonRequest);

        AxisLog.d("Get number of cameras response: " + response);

        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(
                null,
                createUrl(API_URL_GET_NBR_OF_CAMERAS),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Integer parseResponse(JSONObject response) throws JSONException {
        // getInt throws JSONException when NumberOfCameras is absent or not numeric, and there is
        // no fallback value.
        return response.getInt(RESPONSE_NBR_OF_CAMERAS);
    }
}
