/*
 * Fetches the PTZ presets of one camera by posting its id and turning each string in the reply's
 * "array" into a PtzPreset. The camera comes from the GetPtzPresets superclass. Entries that fail
 * to read are logged and skipped, so the call returns whatever presets parsed.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.data.System;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the camera field inherited from GetPtzPresets for both the request body and log messages.
 */
public class GetPresets extends GetPtzPresets implements Callable<List<PtzPreset>> {

    private static final String API_URL_GET_PRESETS = "Acs/Api/PtzFacade/GetPresets";

    public GetPresets(JsonClient jsonClient, System system, Camera camera) {
        super(jsonClient, system, camera);
    }

    @Override
    public List<PtzPreset> call() throws Exception {
        // Build the request.
        final JsonRequest request = createRequest();

        // Get data from the server as JSONObject.
        final JSONObject jsonResponse = sendRequest(request);
        AxisLog.d("Get presets response: " + jsonResponse);

        return parseResponse(jsonResponse);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        // The body is rebuilt from the camera id each time a request is created.
        return JsonRequest.createPostRequest(
                buildRequest(camera.getCameraId()),
                createUrl(API_URL_GET_PRESETS),
                createHeaderPropertiesWithBasicAuth());
    }

    /**
     * Body shape is {"cameraId":{"Id":"<id>"}}. A JSON failure is only logged.
     */
    private static JSONObject buildRequest(String cameraId) {
        JSONObject requestJsonObject = new JSONObject();
        JSONObject cameraJsonObject = new JSONObject();

        try {
            cameraJsonObject.put("Id", cameraId);
            requestJsonObject.put("cameraId", cameraJsonObject);
        } catch (JSONException e) {
            AxisLog.exceptionWithStackTrace(e);
        }

        AxisLog.d("get presets request: " + requestJsonObject.toString());

        return requestJsonObject;
    }

    @Override
    List<PtzPreset> parseResponse(JSONObject jsonResponse) throws JSONException {
        List<PtzPreset> presets = new ArrayList<>();

        // A null reply gives an empty list rather than an exception.
        if (jsonResponse == null) {
            return presets;
        }

        // A reply without "array" throws JSONException out of parseResponse and call().
        JSONArray jsonPresetList = jsonResponse.getJSONArray("array");
        for (int i = 0; i < jsonPresetList.length(); i++) {
            try {
                // Each preset is built from the string at position i. A JSONException here drops
                // only this entry, and the loop continues.
                PtzPreset ptzPreset = new PtzPreset(jsonPresetList.getString(i));
                presets.add(ptzPreset);
            } catch (JSONException e) {
                AxisLog.d("Failed to parse get presets for camera: "
                        + camera.getCameraId(), e);
            }
        }
        return presets;
    }
}
